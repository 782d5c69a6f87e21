package com.payu.india.Model.adsinformation;

/**
 * A banner ad the gateway chose for a source: its image and the request id that later impression
 * and PayU-id updates refer to.
 */
public class AdsInformationResponse {

    private String imageUrl;
    private String requestId;
    private String source;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
