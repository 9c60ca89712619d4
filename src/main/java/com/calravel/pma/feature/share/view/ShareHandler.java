package com.calravel.pma.feature.share.view;

import android.content.Context;

/** Hands a caption and a link to one share channel. */
public interface ShareHandler {
    /**
     * The handlers in ShareMethods start an activity through ShareMethods.start.
     */
    void share(Context context, CharSequence text, String url);
}
