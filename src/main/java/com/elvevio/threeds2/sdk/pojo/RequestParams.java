/*
 * Holder for an extension map, a header map, a list of allowed types and a transaction ID. It has
 * setters only, so nothing in this class reads the values back. The setters store the given maps
 * and list by reference.
 */
package com.elvevio.threeds2.sdk.pojo;

import java.util.List;
import java.util.Map;

public class RequestParams {

    private java.util.Map<String, Object> extensionMap;
    private java.util.Map<String, String> headerMap;
    private List<String> allowedTypes;
    private String transactionId;

    public void setExtensionMap(Map<String, Object> extensionMap) {
        this.extensionMap = extensionMap;
    }

    public void setHeaderMap(Map<String, String> headerMap) {
        this.headerMap = headerMap;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setAllowedTypes(List<String> allowedTypes) {
        this.allowedTypes = allowedTypes;
    }
}
