/*
 * Reads and writes equalizer, virtualizer and bass-boost settings in one private SharedPreferences
 * file. Each method fetches that file again from the Context it is given, so no call depends on an
 * earlier one, and any Context of the app reaches the same values. Writes go through apply, which
 * updates the in-memory copy at once and saves to disk in the background, so a get right after a
 * set returns the new value. getInstance lazily creates one shared object, but the public
 * constructor also allows other objects, which read the same file.
 */
package com.melsatro.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class EqualizerPreferences {

    private static EqualizerPreferences instance;
    private static final String PREFERENCE_NAME = "EqualizerPreference";
    /**
     * Reassigned at the start of every method before it is read, so it only holds the handle from
     * the latest call.
     */
    private SharedPreferences pref;

    public static EqualizerPreferences getInstance() {
        if (instance == null) {
            instance = new EqualizerPreferences();
        }
        return instance;
    }

    public EqualizerPreferences() {

    }

    public boolean getEqualizer(Context mContext) {
        // Renaming a key string orphans values already saved under the old name.
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Defaults to false, so the equalizer counts as off until a value has been stored.
        return pref.getBoolean("Equalizer", false);
    }

    public void setEqualizer(Context mContext, boolean mValue) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("Equalizer", mValue);
        editor.apply();
    }

    public String getEqualizerPreset(Context mContext) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // An empty string, not null, comes back when no preset was stored.
        return pref.getString("EqualizerPreset", "");
    }

    public void setEqualizerPreset(Context mContext, String mValue) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("EqualizerPreset", mValue);
        editor.apply();
    }

    public String getEqualizerParams(Context mContext) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // The params are one opaque string: nothing here parses or checks its format, and an empty
        // string is returned before the first write.
        return pref.getString("EqualizerParams", "");
    }

    public void setEqualizerParams(Context mContext, String mValue) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("EqualizerParams", mValue);
        editor.apply();
    }

    public boolean getVirtualizer(Context mContext) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return pref.getBoolean("Virtualizer", false);
    }

    public void setVirtualizer(Context mContext, boolean mValue) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("Virtualizer", mValue);
        editor.apply();
    }

    public int getVirtualizerParam(Context mContext) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Returns 0 before any write; any int is accepted and stored without a range check.
        return pref.getInt("VirtualizerParam", 0);
    }

    public void setVirtualizerParam(Context mContext, int value) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("VirtualizerParam", value);
        editor.apply();
    }

    public boolean getBassboost(Context mContext) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return pref.getBoolean("Bassboost", false);
    }

    public void setBassboost(Context mContext, boolean mValue) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("Bassboost", mValue);
        editor.apply();
    }

    public int getBassboostParam(Context mContext) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Same rules as the virtualizer value: 0 by default and no range check on store.
        return pref.getInt("BassboostParam", 0);
    }

    public void setBassboostParam(Context mContext, int value) {
        pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("BassboostParam", value);
        editor.apply();
    }
}
