/*
 * Serializable configuration adding heading, body and footer text accessors to the styling
 * inherited from BaseConfig2.
 */
package com.elvevio.threeds2.sdk.cfg;

import java.io.Serializable;

public class TextConfig extends BaseConfig2 implements Serializable {

    private static final long serialVersionUID = 1L;

    public String getHeading() {
        throw null;
    }

    public String getBody() {
        throw null;
    }

    public String getFooter() {
        throw null;
    }
}
