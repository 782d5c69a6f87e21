/*
 * One HTTP call for PayUNetworkAsyncTask: its method, URL and form body.
 */
package com.payu.socketverification.bean;

public class PayUNetworkAsyncTaskData {

    /**
     * Passed to HttpsURLConnection.setRequestMethod, for example GET or POST.
     */
    private String httpMethod;
    private String url;
    /**
     * Form-encoded body; when null, PayUNetworkAsyncTask sends no body and no Content-Type.
     */
    private String postData;

    public String getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPostData() {
        return postData;
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }
}
