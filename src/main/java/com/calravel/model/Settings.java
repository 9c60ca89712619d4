package com.calravel.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings kept in the "settings" preferences.
 */
public class Settings {

    private static final String KEY_STARTED = "started";

    private final SharedPreferences prefs;

    public Settings(Context context) {
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /** True until {@link #markStarted()} has been called. */
    public boolean isFirstStart() {
        // The default is false, so a fresh install counts as a first start.
        return !prefs.getBoolean(KEY_STARTED, false);
    }

    public void markStarted() {
        // Written in the background; isFirstStart returns false at once.
        prefs.edit().putBoolean(KEY_STARTED, true).apply();
    }
}
