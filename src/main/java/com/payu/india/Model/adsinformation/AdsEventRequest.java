package com.payu.india.Model.adsinformation;

import com.payu.paymentparamhelper.ApiRequestBase;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model class for defining the structure of ads event request
 */
public class AdsEventRequest extends ApiRequestBase {

    /**
     * Name of the event
     */
    private String event;

    /**
     * The request id the event belongs to
     */
    private String requestId;

    /**
     * Method to structure the request as string
     * @return string of request
     */
    public String toJsonString() {
        // put drops a key whose value is null, so an unset event or requestId is omitted from the
        // JSON instead of written as null.
        JSONObject json = new JSONObject();
        try {
            json.put("event", event);
            json.put("requestId", requestId);
        } catch (JSONException e) {
            // Only printed; the JSON built so far is still returned.
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Constructor
     * @param builder object of {@link Builder}
     */
    private AdsEventRequest(Builder builder) {
        this.event = builder.event;
        this.requestId = builder.requestId;
    }

    /**
     * Builder class for defining the structure of ads event request
     */
    public static class Builder {

        private String event;
        private String requestId;

        /**
         * Neither field is required here; unset ones simply drop out of toJsonString().
         */
        public AdsEventRequest build() {

            return new AdsEventRequest(this);
        }

        public Builder setEvent(String event) {
            this.event = event;
            return this;
        }

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }
    }
}
