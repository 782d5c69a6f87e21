package com.payu.ui.model.models

/** A snack bar's message and icon. */
class SnackBarModel(val message: String?, val icon: Int)
