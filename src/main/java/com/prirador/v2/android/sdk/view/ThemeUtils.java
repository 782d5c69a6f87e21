/*
 * Reports whether the context's current configuration is in night mode by testing its uiMode flags
 * against UI_MODE_NIGHT_YES.
 */
package com.prirador.v2.android.sdk.view;

import android.content.Context;

public abstract class ThemeUtils {

    public static final boolean isDarkMode(Context context) {
        int uiMode = context.getResources().getConfiguration().uiMode;
        return (uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK) == android.content.res.Configuration.UI_MODE_NIGHT_YES;
    }
}
