package com.payu.base.models

/**
 * One line of the merchant's cart, as the order-details sheet lists it.
 */
class OrderDetails(val key: String?, val value: String?)
