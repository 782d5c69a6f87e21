/*
 * Shared base of the UI configuration classes: holds an id plus text color, font size and font
 * name, with the numeric id and font size starting at -1.
 */
package com.elvevio.threeds2.sdk.cfg;

public class BaseConfig2 {
    private int id = -1;
    private String textColor;
    private int textFontSize = -1;
    private String textFontName;

    public String getId() {
        throw null;
    }

    public String getLabel() {
        throw null;
    }

    public int getType() {
        throw null;
    }

    public String getTextColor() {
        return textColor;
    }

    public int getTextFontSize() {
        return textFontSize;
    }

    public String getTextFontName() {
        return textFontName;
    }
}
