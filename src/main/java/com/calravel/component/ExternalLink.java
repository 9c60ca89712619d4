/*
 * Pairs a Uri with a flag that picks whether it opens in an external viewer or in the app's own
 * WebActivity, and builds the matching Intent.
 */
package com.calravel.component;

import android.content.Intent;
import android.net.Uri;

import com.calravel.App;
import com.calravel.pma.feature.main.view.WebActivity;

public class ExternalLink {
    public final Uri uri;
    public final boolean shouldOpenInBrowser;

    public ExternalLink(Uri uri, boolean shouldOpenInBrowser) {
        this.uri = uri;
        this.shouldOpenInBrowser = shouldOpenInBrowser;
    }

    /**
     * The browser case uses a plain ACTION_VIEW intent; otherwise the Uri rides to WebActivity as
     * the "urlKey" extra.
     */
    public Intent intent() {
        Intent intent;
        if (shouldOpenInBrowser) {
            intent = new Intent(Intent.ACTION_VIEW, uri);
        } else {
            intent = new Intent(App.ctx(), WebActivity.class)
                    .putExtra("urlKey", uri);
        }
        return intent;
    }
}
