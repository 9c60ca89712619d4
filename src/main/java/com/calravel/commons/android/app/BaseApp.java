package com.calravel.commons.android.app;

import android.app.Application;

/**
 * Application base that keeps the running instance for code without a Context at hand.
 */
public class BaseApp extends Application {

    private static BaseApp instance;

    public static BaseApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set after super.onCreate(); getInstance() returns null before then.
        instance = this;
    }
}
