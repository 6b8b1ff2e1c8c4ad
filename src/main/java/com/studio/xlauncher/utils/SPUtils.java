/*
 * Opens one SharedPreferences file in private mode under the given name and keeps the handle.
 * Every put goes through a fresh editor finished with apply(), and every get reads the file's
 * in-memory values directly. A put is therefore visible to later gets in this process at once.
 */
package com.studio.xlauncher.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Thin wrapper over one named SharedPreferences file. Writes are applied asynchronously.
 */
public class SPUtils {
    private static final String tag = "SPUtils";

    private SharedPreferences sp;

    public SPUtils(Context context, String spName) {
        sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        // apply() returns before the disk write happens and reports no failure to the caller.
        sp.edit().putString(key, value).apply();
    }

    /**
     * Returns "" when the key is absent.
     */
    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }
}
