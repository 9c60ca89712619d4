/*
 * A plain FrameLayout that layout XML can create through its two-argument constructor; it adds no
 * behaviour and declares an empty Hilt entry point on the singleton component.
 */
package com.calravel.pma.feature.nowplaying.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;

public class NowPlayingLargeView extends FrameLayout {

    public NowPlayingLargeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @EntryPoint
    @InstallIn(SingletonComponent.class)
    interface Injection {
    }
}
