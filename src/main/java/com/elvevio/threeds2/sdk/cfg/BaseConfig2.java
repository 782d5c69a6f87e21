package com.elvevio.threeds2.sdk.cfg;

/**
 * Not Serializable itself, so when a subclass is deserialized, id is reset to -1 by its
 * initializer.
 */
public class BaseConfig2 {
    private int id = -1;

    public String getId() {
        throw null;
    }

    public String getLabel() {
        throw null;
    }

    public int getType() {
        throw null;
    }
}
