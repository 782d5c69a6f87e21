/*
 * Serializable configuration adding title, description and priority accessors to the text styling
 * inherited from BaseConfig2.
 */
package com.elvevio.threeds2.sdk.cfg;

import java.io.Serializable;

public class OptionConfig extends BaseConfig2 implements Serializable {

    private static final long serialVersionUID = 1L;

    public String getTitle() {
        throw null;
    }

    public String getDescription() {
        throw null;
    }

    public int getPriority() {
        throw null;
    }
}
