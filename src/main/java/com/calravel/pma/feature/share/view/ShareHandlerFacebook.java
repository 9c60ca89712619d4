/*
 * Opens Facebook's share dialog for a link: the given url, or the current station's url when url
 * is empty, with the share text as the quote when present. The context must be an Activity, since
 * it is cast for ShareDialog.show.
 */
package com.calravel.pma.feature.share.view;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.calravel.App;
import com.calravel.commons.lang.LangUtils;

class ShareHandlerFacebook implements ShareHandler {
    @Override
    public void share(Context context, CharSequence shareText, String url) {
        final ShareLinkContent.Builder content = new ShareLinkContent.Builder();
        final Uri href = Uri.parse(LangUtils.isNotEmpty(url) ? url : App.getAudioService().getStation().getUrl());
        content.setContentUrl(href);
        if (shareText != null) {
            content.setQuote(shareText.toString());
        }
        ShareDialog.show((Activity) context, content.build());
    }
}
