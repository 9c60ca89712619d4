/*
 * Tells whether cast can be used, by checking Google Play services availability.
 */
package com.calravel.pra.player.cast;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public final class CastHelper {

    private CastHelper() {
    }

    /** Cast needs Google Play services. */
    public static boolean isEnabled(Context context) {
        // Any result other than SUCCESS disables cast.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }
}
