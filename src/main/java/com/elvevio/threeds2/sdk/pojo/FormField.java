/*
 * Gson-mapped message extension entry whose Java names differ from its JSON keys. "name" maps to
 * extras and is read by getName, "id" maps to value and is read by getValue. "data" maps to
 * extrasMap and is read by getExtras, and "criticalityIndicator" maps to required and is read by
 * isRequired.
 */
package com.elvevio.threeds2.sdk.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

public class FormField implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("name")
    private String extras;
    @SerializedName("id")
    private String value;
    @SerializedName("data")
    private Map<String, Object> extrasMap;
    /**
     * A primitive, so a missing JSON key leaves it false.
     */
    @SerializedName("criticalityIndicator")
    private boolean required;

    public Map<String, Object> getExtras() {
        return extrasMap;
    }

    public String getValue() {
        return value;
    }

    public boolean isRequired() {
        return required;
    }

    public String getName() {
        return extras;
    }
}
