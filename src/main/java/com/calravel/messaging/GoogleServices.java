/*
 * Reports whether Google Play services is usable on this device: true only for a SUCCESS result,
 * and false for any other status.
 */
package com.calravel.messaging;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public final class GoogleServices {

    private GoogleServices() {
    }

    public static boolean isApiAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }
}
