/*
 * A non-instantiable helper that switches an activity to the theme without an action bar.
 */
package com.calravel.pma.feature.main.view;

import android.app.Activity;

import com.calravel.R;

public final class Utils {

    private Utils() {
    }

    /** Call before the activity's super.onCreate. */
    public static void setupNoActionBarTheme(Activity activity) {
        activity.setTheme(R.style.AppTheme_NoActionBar);
    }
}
