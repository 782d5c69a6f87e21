/*
 * Serializable configuration adding width, height and padding accessors; width is a string, while
 * height and padding are ints.
 */
package com.elvevio.threeds2.sdk.cfg;

import java.io.Serializable;

public class SizeConfig extends BaseConfig2 implements Serializable {

    private static final long serialVersionUID = 1L;

    public String getWidth() {
        throw null;
    }

    public int getHeight() {
        throw null;
    }

    public int getPadding() {
        throw null;
    }

}
