package com.payu.paymentparamhelper.threeDS2Params;

import java.util.List;

/**
 * The interface (native, HTML or both) and the challenge UI types the 3DS SDK renders.
 */
public class DeviceRenderOptions {
    private String sdkInterface;
    private List<String> sdkUiType;

    public String getSdkInterface() {
        return sdkInterface;
    }

    public void setSdkInterface(String sdkInterface) {
        this.sdkInterface = sdkInterface;
    }

    public List<String> getSdkUiType() {
        return sdkUiType;
    }

    public void setSdkUiType(List<String> sdkUiType) {
        this.sdkUiType = sdkUiType;
    }
}
