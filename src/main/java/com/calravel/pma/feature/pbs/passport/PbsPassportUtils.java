/*
 * A non-instantiable helper that opens a browser page whose address is built from the stations
 * service's base url.
 */
package com.calravel.pma.feature.pbs.passport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calravel.App;

public final class PbsPassportUtils {

    private PbsPassportUtils() {
    }

    /** Opens the Passport learn-more page of the station's site in the browser. */
    public static void startLearnMore(Context context) {
        Uri page = Uri.parse(App.getStationsService().getBaseUrl()).buildUpon()
                      .appendEncodedPath("site/passport")
                      .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, page);
        // A context that is not an Activity has no task of its own, so the view intent must start
        // a new one.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
