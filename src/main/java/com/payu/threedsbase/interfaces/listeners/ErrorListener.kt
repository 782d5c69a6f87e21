/*
 * Callback that receives a failure as a numeric code and a message.
 */
package com.payu.threedsbase.interfaces.listeners

interface ErrorListener {
    fun onError(errorCode: Int, errorMessage: String)
}
