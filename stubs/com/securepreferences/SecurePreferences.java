// Stand-in for SecurePreferences: the SDK's values kept in the app's private shared preferences.
package com.securepreferences;

import android.content.Context;
import android.content.SharedPreferences;

public class SecurePreferences {
    private final SharedPreferences preferences;

    public SecurePreferences(Context context) {
        // Values are stored as given, without encryption, unlike SecurePreferences, which encrypts
        // keys and values before storing them.
        preferences = context.getSharedPreferences(context.getPackageName() + "_secure_prefs", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public Editor edit() {
        return new Editor(preferences.edit());
    }

    public static class Editor {
        private final SharedPreferences.Editor editor;

        Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public Editor putString(String key, String value) {
            editor.putString(key, value);
            return this;
        }

        public boolean commit() {
            return editor.commit();
        }
    }
}
