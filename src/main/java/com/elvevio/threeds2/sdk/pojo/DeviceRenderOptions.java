/*
 * Holds the SDK interface value and the list of supported UI types, set through setters only. Both
 * fields carry @Expose, so a Gson instance that excludes unannotated fields still writes them.
 */
package com.elvevio.threeds2.sdk.pojo;

import com.google.gson.annotations.Expose;

import java.util.List;

public class DeviceRenderOptions {

    @Expose
    private String sdkInterface;
    @Expose
    private java.util.List<String> sdkUiTypes;

    public void setSdkInterface(String sdkInterface) {
        this.sdkInterface = sdkInterface;
    }

    public void setSdkUiTypes(List<String> sdkUiTypes) {
        this.sdkUiTypes = sdkUiTypes;
    }
}
