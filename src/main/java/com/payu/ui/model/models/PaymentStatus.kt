package com.payu.ui.model.models

/** How a payment ended, as the merchant is told. */
enum class PaymentStatus { SUCCESS, FAILED, CANCELLED }
