/*
 * Keeps string key-value pairs in a private preferences file named "store", through one shared
 * instance.
 */
package com.syravan.feeder.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembered login form values, in their own preferences file.
 */
public class Store {
    private static Store instance;
    private final SharedPreferences prefs;

    private Store(Context context) {
        // Uses the application context, so the singleton does not keep the caller's activity
        // alive.
        prefs = context.getApplicationContext().getSharedPreferences("store", Context.MODE_PRIVATE);
    }

    public static synchronized Store getInstance(Context context) {
        if (instance == null) {
            instance = new Store(context);
        }
        return instance;
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background. A read made right after still sees the new value
        // from memory.
        prefs.edit().putString(key, value).apply();
    }
}
