/*
 * Stores payload as key, then copies key into value, so getValue returns the payload.
 */
package com.elvevio.threeds2.sdk.event;

public class DataEvent {

    private String key;
    private String value;

    public DataEvent(String transactionId, String payload) {
        this.key = payload;
        this.value = key;
    }

    public String getValue() {
        return value;
    }
}
