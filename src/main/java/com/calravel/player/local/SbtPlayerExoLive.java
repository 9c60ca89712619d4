package com.calravel.player.local;

import android.content.Context;
import android.os.SystemClock;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayer;
import com.calravel.player.Config;
import com.calravel.player.SbtMediaItem;

/**
 * Live stream engine. The live edge advances with real time from the moment the stream is first
 * ready, so pausing or seeking back puts playback behind live; the edge is the stream's duration
 * and the seek limit.
 */
public class SbtPlayerExoLive extends SbtPlayerExo {

    /** SystemClock.elapsedRealtime() at which stream position 0 was live; unset before the first READY. */
    private long liveStartMs = C.TIME_UNSET;

    public SbtPlayerExoLive(Context context, Config config) {
        super(context, createExoPlayer(context, config));
    }

    private static ExoPlayer createExoPlayer(Context context, Config config) {
        ExoPlayer.Builder builder = new ExoPlayer.Builder(context);
        if (config.lowLatency) {
            // DefaultLoadControl order: 1 s minimum buffer, 5 s maximum, 0.5 s buffered to start,
            // 1 s to resume after a rebuffer.
            builder.setLoadControl(new DefaultLoadControl.Builder()
                    .setBufferDurationsMs(1000, 5000, 500, 1000)
                    .build());
        }
        return builder.build();
    }

    @Override
    protected void onItemPrepared(int index, SbtMediaItem item, boolean loading) {
        // Cleared before super so the next item's first READY re-anchors the edge.
        liveStartMs = C.TIME_UNSET;
        super.onItemPrepared(index, item, loading);
    }

    @Override
    protected void reportReady() {
        // Only the first READY anchors. Later READYs after buffering, pausing or seeking keep the
        // edge running with real time.
        if (liveStartMs == C.TIME_UNSET) {
            // For example, ready at elapsed 100000 with position 2000 gives 98000; 10 s later the
            // edge is 12000.
            liveStartMs = SystemClock.elapsedRealtime() - exoPlayer.getCurrentPosition();
        }
        super.reportReady();
    }

    /** The live edge in ms, -1 before the stream was ready. */
    @Override
    public long getDuration() {
        return liveStartMs == C.TIME_UNSET ? -1L : SystemClock.elapsedRealtime() - liveStartMs;
    }

    @Override
    public long getBufferDuration() {
        long buffered = exoPlayer.getBufferedPosition();
        long edge = getDuration();
        // What is buffered is never reported past the live edge.
        return edge < 0 ? buffered : Math.min(buffered, edge);
    }

    @Override
    public long getTimeToLive() {
        long edge = getDuration();
        // How far playback is behind live, never negative; 0 before the stream was ready.
        return edge < 0 ? 0L : Math.max(0L, edge - getPosition());
    }

    /** Clamped into [0, available position]: there is nothing to play beyond the live edge. */
    @Override
    public void seekTo(long positionMs) {
        // The upper limit is the buffered position capped at the edge, so a seek never goes past
        // the data available.
        exoPlayer.seekTo(Math.max(0L, Math.min(positionMs, getBufferDuration())));
    }
}
