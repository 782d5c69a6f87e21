/*
 * Receives the answer of a PayUNetworkAsyncTask on the main thread, with the tag it was started
 * with; the response is null when the call failed.
 */
package com.payu.socketverification.interfaces;

public interface PayuNetworkAsyncTaskInterface {

    void onPayuNetworkAsyncTaskResponse(String response, String tag);
}
