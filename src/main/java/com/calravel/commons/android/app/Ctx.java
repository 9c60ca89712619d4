/*
 * Static shortcuts to the application's resources via BaseApp.getInstance(), usable only once
 * BaseApp.onCreate has stored the instance.
 */
package com.calravel.commons.android.app;

import android.content.res.Resources;

import androidx.annotation.BoolRes;

public final class Ctx {

    private Ctx() {
    }

    public static Resources res() {
        return BaseApp.getInstance().getResources();
    }

    public static boolean resBool(@BoolRes int id) {
        return res().getBoolean(id);
    }
}
