package com.calravel.app;

/**
 * Names of the app's intent keys.
 */
public class AppKeys {

    /**
     * e.g. extra("PROGRAM") gives "com.calravel.extra.PROGRAM".
     */
    public String extra(String name) {
        return "com.calravel.extra." + name;
    }
}
