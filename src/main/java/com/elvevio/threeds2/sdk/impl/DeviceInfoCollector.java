package com.elvevio.threeds2.sdk.impl;

import com.elvevio.threeds2.sdk.pojo.RequestParams;

/**
 * Holds the device data that the service collected at start; each transaction encrypts it.
 */
public interface DeviceInfoCollector {
    RequestParams getSession();
}
