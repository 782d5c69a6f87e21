package com.payu.india.Payu;

import java.util.HashMap;

/**
 * Holds one HTTP call's method, url, headers, body, content type and timeout. Values are fixed
 * once built, except the header map, which stays shared with whoever passed it in.
 */
public class PayuHttpRequest {

    /**
     * Enum class for request method type
     */
    public enum HttpMethod {
        GET, POST, UPDATE, DELETE, PUT
    }

    /**
     * The type of http request method
     */
    private HttpMethod method;

    /**
     * The http headers to be attached with the request
     */
    private HashMap<String, String> headers;

    /**
     * The request body
     */
    private String body;

    /**
     * Content type of the request
     */
    private String contentType;

    /**
     * Time out for the request
     */
    private int timeout;

    /**
     * The url on which the request needs to be done
     */
    private String url;

    /**
     * Constructor
     *
     * @param builder Object of {@link Builder}
     */
    private PayuHttpRequest(Builder builder) {
        this.method = builder.method;
        this.url = builder.url;
        // Stored by reference, not copied, so changing the map after build() also changes this
        // request's headers.
        this.headers = builder.headers;
        this.body = builder.body;
        this.contentType = builder.contentType;
        this.timeout = builder.timeout;
    }

    /**
     * To get the headers
     *
     * @return {@link PayuHttpRequest#headers}
     */
    public HashMap<String, String> getHeaders() {

        // Returns the same map instance, so callers can alter the request's headers through it. It
        // is null if setHeaders was never called.
        return headers;
    }

    /**
     * To get the http method
     *
     * @return {@link PayuHttpRequest#method}
     */
    public HttpMethod getMethod() {

        return method;
    }

    /**
     * To get the body
     *
     * @return {@link PayuHttpRequest#body}
     */
    public String getBody() {

        return body;
    }

    /**
     * To get the content type
     *
     * @return {@link PayuHttpRequest#contentType}
     */
    public String getContentType() {

        return contentType;
    }

    /**
     * To get the time out
     *
     * @return {@link PayuHttpRequest#timeout}
     */
    public int getTimeout() {

        // The builder has no timeout setter, so this is the builder's default of -1.
        return timeout;
    }

    /**
     * To get the url
     *
     * @return {@link PayuHttpRequest#url}
     */
    public String getUrl() {

        return url;
    }


    /**
     * Builder class for setting the values, since the PayuHttpRequest is not modifiable and immutable
     */
    public static class Builder {

        private HttpMethod method;
        private String url;
        private HashMap<String, String> headers;
        private String body;
        private String contentType;
        /**
         * Every request built from this builder carries this -1.
         */
        private int timeout = -1;

        /**
         * Nothing is validated, so method, url, body and content type may all be null.
         */
        public PayuHttpRequest build() {

            return new PayuHttpRequest(this);
        }

        public Builder setHeaders(HashMap<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder setMethod(HttpMethod method) {
            this.method = method;
            return this;
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

    }
}
