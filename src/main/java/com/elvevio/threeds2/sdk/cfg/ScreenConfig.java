/*
 * Serializable configuration adding a numeric limit accessor to BaseConfig2's text styling.
 */
package com.elvevio.threeds2.sdk.cfg;

import java.io.Serializable;

public class ScreenConfig extends BaseConfig2 implements Serializable {

    private static final long serialVersionUID = 1L;

    public int getLimit() {
        throw null;
    }

}
