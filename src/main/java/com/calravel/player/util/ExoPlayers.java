/*
 * Static helpers for ExoPlayer's loading pieces: a data source factory that reads local and
 * http(s) URIs, and progressive media sources built over it.
 */
package com.calravel.player.util;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import java.util.ArrayList;
import java.util.List;

import static com.calravel.player.SbtPlayer.GLOBAL_CONFIG;

public final class ExoPlayers {

    private ExoPlayers() {
    }

    /** One progressive source per URI, in order. */
    public static List<MediaSource> createMediaSources(DataSource.Factory dataSourceFactory, List<Uri> uris) {
        // A single factory serves all URIs, so every source shares the same data source factory.
        ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(dataSourceFactory);
        // Sized to the URI count; an empty list gives an empty result.
        List<MediaSource> sources = new ArrayList<>(uris.size());
        for (Uri uri : uris) {
            sources.add(factory.createMediaSource(MediaItem.fromUri(uri)));
        }
        return sources;
    }

    /** Reads local and http(s) URIs, sending the app's user agent. */
    public static DataSource.Factory dataSourceFactory(Context context) {
        // Non-network schemes go through the default source, while http(s) sends the user agent
        // from the global config, read once when the factory is built.
        return new DefaultDataSource.Factory(context,
                new DefaultHttpDataSource.Factory().setUserAgent(GLOBAL_CONFIG.getUserAgent()));
    }
}
