/*
 * Wraps one ExoPlayer as an SbtPlayerBase engine. The base's prepare hook turns an item's resolved
 * URIs into progressive media sources, and play, pause and stop map onto the player's
 * playWhenReady and stop. A listener attached in the constructor turns ExoPlayer state changes and
 * errors back into the base's ready, ended and error reports. Position, duration and buffer
 * queries read the player directly, and an unknown duration is reported as -1.
 */
package com.calravel.player.local;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.upstream.DataSource;
import com.calravel.commons.lang.MathUtils;
import com.calravel.player.SbtMediaItem;
import com.calravel.player.SbtPlayerException;
import com.calravel.player.base.SbtPlayerBase;
import com.calravel.player.util.ExoPlayers;
import com.calravel.player.util.Youtube;

import java.util.Collections;
import java.util.List;

/**
 * ExoPlayer engine for video (and the base of the live engine). Its ExoPlayer is exposed so a
 * view can render it. YouTube URLs are reported as YtError.NOT_PLAYABLE.
 */
public class SbtPlayerExo extends SbtPlayerBase {

    /**
     * Protected so the live subclass can read position and buffer directly; getExoPlayer also
     * hands it out for rendering.
     */
    protected final ExoPlayer exoPlayer;
    private final DataSource.Factory dataSourceFactory;

    public SbtPlayerExo(Context context) {
        this(context, new ExoPlayer.Builder(context).build());
    }

    /**
     * The ExoPlayer is passed in so a subclass can build one with its own load control; the
     * listener is attached once, for the player's whole life.
     */
    protected SbtPlayerExo(Context context, ExoPlayer exoPlayer) {
        this.exoPlayer = exoPlayer;
        this.dataSourceFactory = ExoPlayers.dataSourceFactory(context);
        exoPlayer.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // READY reports plain readiness and ENDED the end; BUFFERING and IDLE are not
                // reported.
                if (playbackState == Player.STATE_READY) {
                    reportReady();
                } else if (playbackState == Player.STATE_ENDED) {
                    reportEnded();
                }
            }

            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                // A play or pause change is reported as readiness with the new flag only while the
                // player is READY; before that, the state listener covers it.
                if (exoPlayer.getPlaybackState() == Player.STATE_READY) {
                    reportReady(playWhenReady);
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                // Each ExoPlayer error is wrapped with its message and kept as the cause.
                reportError(new SbtPlayerException(error.getMessage(), error));
            }
        });
    }

    public ExoPlayer getExoPlayer() {
        return exoPlayer;
    }

    public void release() {
        exoPlayer.release();
    }

    @Override
    protected void onItemPrepared(int index, SbtMediaItem item, boolean loading) {
        // An item without resolved URIs gets an empty list, which becomes an empty source list.
        List<Uri> uris = item.getResolvedUris().orElse(Collections.emptyList());
        for (Uri uri : uris) {
            // One YouTube URI anywhere in the list stops preparation, so the player keeps its
            // previous sources.
            if (Youtube.isYoutubeUrl(uri.toString())) {
                // Posted, like ExoPlayer's own errors, so callbacks added right after the start get it.
                new Handler(Looper.getMainLooper()).post(() ->
                        reportError(new SbtPlayerException("Not playable in the app: " + uri, YtError.NOT_PLAYABLE)));
                return;
            }
        }
        // playWhenReady is set before prepare, so a loading item starts by itself once READY.
        exoPlayer.setPlayWhenReady(loading);
        exoPlayer.setMediaSources(ExoPlayers.createMediaSources(dataSourceFactory, uris));
        exoPlayer.prepare();
    }

    @Override
    protected void doPlay() {
        exoPlayer.setPlayWhenReady(true);
    }

    @Override
    protected void doPause() {
        exoPlayer.setPlayWhenReady(false);
    }

    @Override
    protected void doStop() {
        exoPlayer.stop();
    }

    /** Clamped into [0, duration]; only the lower bound applies while the duration is unknown. */
    @Override
    public void seekTo(long positionMs) {
        long duration = getDuration();
        // Example: with a duration of 60000, a request of 75000 seeks to 60000 and -5 seeks to 0.
        // With an unknown duration (-1), the upper bound is the request itself, so only negatives
        // change.
        exoPlayer.seekTo(MathUtils.clamp(positionMs, 0L, duration < 0 ? positionMs : duration));
    }

    @Override
    public long getPosition() {
        return exoPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        long duration = exoPlayer.getDuration();
        // TIME_UNSET becomes -1, the value that seekTo and callers test with < 0.
        return duration == C.TIME_UNSET ? -1L : duration;
    }

    @Override
    public int getLoadingPercentage() {
        return exoPlayer.getBufferedPercentage();
    }

    @Override
    public long getBufferDuration() {
        return exoPlayer.getBufferedPosition();
    }

    @Override
    public long getTimeToLive() {
        // Plain video has no live edge, so time to live stays unset.
        return C.TIME_UNSET;
    }
}
