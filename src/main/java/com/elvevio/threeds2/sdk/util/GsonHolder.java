package com.elvevio.threeds2.sdk.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * One Gson for the SDK's messages. Fields take the EMVCo wire names: "Html" is written "HTML"
 * (acsHTML, challengeHTMLDataEntry) and the numbered info fields drop their "1" (expandInfoText).
 */
public final class GsonHolder {
    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingStrategy(field -> field.getName().replace("Html", "HTML").replaceFirst("(Label|Text)1$", "$1"))
            .create();

    public static Gson getGson() {
        return GSON;
    }
}
