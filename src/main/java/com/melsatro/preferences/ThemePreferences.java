/*
 * Stores the chosen theme as an int in a private shared-preferences file, through one lazily
 * created shared instance. Each read or write reopens the preferences from the given context, and
 * a theme never saved reads back as 1.
 */
package com.melsatro.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class ThemePreferences {


    private static final String PREFERENCE_NAME = "ThemePreference";
    private SharedPreferences pref;

    private static ThemePreferences instance;

    public static ThemePreferences getInstance() {
        if (instance == null) {
            instance = new ThemePreferences();
        }
        return instance;
    }

    public int getTheme(Context context) {
        // The preferences are looked up on every call from the given context.
        pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return pref.getInt("Theme", 1);
    }

    public void setTheme(Context context, int theme) {
        pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("Theme", theme);
        // apply() writes to disk in the background, but a getTheme call right after it already
        // returns the new value.
        editor.apply();
    }
}
