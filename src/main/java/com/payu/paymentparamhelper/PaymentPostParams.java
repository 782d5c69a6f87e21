/*
 * What PaymentPostParamsBuilder gives back: the URL-encoded form body of the gateway's payment
 * post.
 */
package com.payu.paymentparamhelper;

public class PaymentPostParams {

    private final String postData;

    PaymentPostParams(String postData) {
        this.postData = postData;
    }

    public String getPostData() {
        return postData;
    }
}
