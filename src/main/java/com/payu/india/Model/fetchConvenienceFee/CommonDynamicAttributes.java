/*
 * Holds an immutable mode and action pair. Only the mode has a getter, and FetchConvFeeRequest
 * sends a fixed action instead of this one.
 */
package com.payu.india.Model.fetchConvenienceFee;

public class CommonDynamicAttributes {
    private final String mode;
    private final String action;

    public CommonDynamicAttributes(String mode, String action) {
        this.mode = mode;
        this.action = action;
    }

    public String getMode() {
        return mode;
    }
}
