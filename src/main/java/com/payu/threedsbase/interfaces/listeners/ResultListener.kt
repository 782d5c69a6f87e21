package com.payu.threedsbase.interfaces.listeners

/** The outcome of a 3DS challenge: success with the transaction status, or an error code and message. */
interface ResultListener {
    fun onSuccess(result: String?)
    fun onError(errorCode: Int, errorMessage: String?)
}
