/*
 * Serializable bundle of UI customization that ThreeDsService.start receives and that
 * ThreeDsServiceImpl hands to each new transaction. It holds one app, SDK, screen, text, option
 * and size configuration plus a locale string. Each is read through its own getter, and the class
 * has no setters. The nested enums list the theme, button action, font family and case style
 * choices.
 */
package com.elvevio.threeds2.sdk.cfg;

import com.elvevio.threeds2.sdk.error.InvalidInputException;

import java.io.Serializable;

public class UiConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private AppConfig app;
    private SdkConfig sdk;
    private ScreenConfig screen;
    private TextConfig text;
    private OptionConfig options;
    private SizeConfig size;
    private String locale;

    public enum Theme {
        DEFAULT, DARK, MONOCHROME;
    }

    public enum ButtonAction {
        VERIFY, CONTINUE, NEXT, CANCEL, RESEND
    }

    public enum FontFamily {
        ROBOTO_REGULAR, ROBOTO_MEDIUM
    }

    public enum CaseStyle {
        DEFAULT, LOWER_CASE, UPPER_CASE
    }

    public AppConfig getApp() {
        return app;
    }

    public ScreenConfig getScreen() {
        return screen;
    }

    public SdkConfig getSdk(ButtonAction buttonAction) throws InvalidInputException {
        return sdk;
    }

    public OptionConfig getOptions() {
        return options;
    }

    public SizeConfig getSize() {
        return size;
    }

    public String getLocale() {
        return locale;
    }

    public TextConfig getText() {
        return text;
    }

}
