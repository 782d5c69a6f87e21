package com.payu.india.Model;

/**
 * A gateway call's settings: the environment (0 production, 2 test) and the body to send.
 */
public class ApiRequest {

    private int environment;
    private String postData;

    public int getEnvironment() {
        return environment;
    }

    public void setEnvironment(int environment) {
        this.environment = environment;
    }

    public String getPostData() {
        return postData;
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }
}
