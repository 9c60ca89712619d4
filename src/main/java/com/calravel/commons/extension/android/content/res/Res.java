/*
 * Static resource lookups by id through BaseApp.getInstance(), usable only after the application's
 * onCreate has run.
 */
package com.calravel.commons.extension.android.content.res;

import android.content.res.Resources;

import androidx.annotation.BoolRes;
import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;

import com.calravel.commons.android.app.BaseApp;

/**
 * The application's resources, for code without a Context at hand.
 */
public final class Res {

    private Res() {
    }

    public static Resources get() {
        return BaseApp.getInstance().getResources();
    }

    public static boolean bool(@BoolRes int id) {
        return get().getBoolean(id);
    }

    public static int color(@ColorRes int id) {
        // A null theme means colours that refer to theme attributes are not resolved.
        return get().getColor(id, null);
    }

    public static String str(@StringRes int id) {
        return get().getString(id);
    }
}
