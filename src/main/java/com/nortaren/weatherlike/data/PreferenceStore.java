/*
 * Base for SharedPreferences stores. The typed getters return the given default for missing keys,
 * and each put commits one key through its own editor.
 */
package com.nortaren.weatherlike.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Each subclass gets its own SharedPreferences file, named "com.nortaren.weatherlike" plus
 * getPrefName().
 */
abstract class PreferenceStore {

    private SharedPreferences prefs;

    /**
     * getPrefName is called from here, before any subclass field initializers run. It must
     * therefore return a value that does not depend on subclass fields.
     */
    PreferenceStore(Context context) {
        prefs = context.getSharedPreferences("com.nortaren.weatherlike" + getPrefName(), Context.MODE_PRIVATE);
    }

    public int getInt(String key, int def) {
        return getPrefs().getInt(key, def);
    }

    public long getLong(String key, long def) {
        return getPrefs().getLong(key, def);
    }

    public boolean getBool(String key, boolean def) {
        return getPrefs().getBoolean(key, def);
    }

    public String getString(String key, String def) {
        return getPrefs().getString(key, def);
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean(key, value);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after the put sees the new value.
        editor.apply();
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(key, value);
        editor.apply();
    }

    private SharedPreferences getPrefs() {
        return prefs;
    }

    abstract String getPrefName();


}
