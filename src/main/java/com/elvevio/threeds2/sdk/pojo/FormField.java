package com.elvevio.threeds2.sdk.pojo;

import java.io.Serializable;
import java.util.Map;

/**
 * getName returns the raw extras string, while getExtras returns the separate extrasMap. The two
 * are never derived from each other.
 */
public class FormField implements Serializable {

    private static final long serialVersionUID = 1L;

    private String extras;
    private String value;
    private Map<String, Object> extrasMap;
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
