/*
 * Plays an on-demand item's resolved URIs through an ExoPlayer obtained from a global factory and
 * turns the player's events into the base class's ready and ended reports. onItemPrepared builds
 * media sources from the item's URIs and prepares the player through prepareExoPlayer, which the
 * retry path also calls with a window index to resume at. The inner listener maps READY, ENDED and
 * play-when-ready changes to reportReady and reportEnded, and it schedules delayed retries of a
 * failing window. sourcesToPlay and pendingRetry are shared among preparation, retry and stop.
 */
package com.calravel.player.local;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.annimon.stream.Optional;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.calravel.commons.android.app.BaseApp;
import com.calravel.commons.android.util.Logs;
import com.calravel.commons.lang.MathUtils;
import com.calravel.player.Config;
import com.calravel.player.SbtMediaItem;
import com.calravel.player.base.SbtPlayerBase;
import com.calravel.player.util.ExoPlayers;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class SbtPlayerExoAudioOnDemand extends SbtPlayerBase {

    private static final String LOG_TAG = "SbtPlayerExoAudioOnDemand";
    private final String tag = Logs.tag(LOG_TAG, this, true);

    private final Config config;

    private final ExoPlayer exoPlayer;
    private final ExoPlayerListener exoPlayerListener;
    private final Context context;

    /**
     * Empty until an item with resolved URIs is prepared, and while empty, prepareExoPlayer only
     * logs a warning.
     */
    private Optional<List<MediaSource>> sourcesToPlay = Optional.empty();
    /**
     * Starts out disposed, so dispose() before the first retry is a no-op.
     */
    private Disposable pendingRetry = Disposable.disposed();

    public SbtPlayerExoAudioOnDemand(Context context) {
        super();
        this.context = context;
        // A null player from the factory fails here, in the constructor.
        this.exoPlayer = Objects.requireNonNull(GLOBAL_CONFIG.internalOnDemandExoPlayerFactory.apply(context));
        // Default config, which supplies the retry count and the delay between retries.
        this.config = new Config.Builder().build();
        this.exoPlayerListener = new ExoPlayerListener();

        exoPlayer.addListener(exoPlayerListener);
    }

    @Override
    public void seekTo(long positionMs) {
        long duration = exoPlayer.getDuration();
        // The upper bound is the duration, or the requested position itself when the duration is
        // unknown, so with an unknown duration only the lower bound of 0 applies.
        long seekPosition = MathUtils.clamp(positionMs, 0L, duration == C.TIME_UNSET ? positionMs : duration);
        exoPlayer.seekTo(seekPosition);
    }

    @Override
    public long getPosition() {
        return exoPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        long duration = exoPlayer.getDuration();
        if (duration == C.TIME_UNSET) {
            // Unknown duration is reported as -1.
            duration = -1L;
        }
        return duration;
    }

    @Override
    public int getLoadingPercentage() {
        return exoPlayer.getBufferedPercentage();
    }

    @Override
    public long getBufferDuration() {
        // The buffer duration is reported as the whole item's duration, including -1 when unknown.
        return getDuration();
    }

    @Override
    protected void onItemPrepared(int index, SbtMediaItem item, boolean loading) {
        // A new item drops the old item's pending retry and starts its own error count.
        pendingRetry.dispose();
        exoPlayerListener.indexUnderError = C.INDEX_UNSET;
        DataSource.Factory dataSourceFactory =
                new DefaultDataSourceFactory(context, GLOBAL_CONFIG.getUserAgent(), null);
        sourcesToPlay = item.getResolvedUris().map(resolvedUris ->
                ExoPlayers.createMediaSources(dataSourceFactory, resolvedUris)
        );
        // INDEX_UNSET means no seek, so the new item starts at the default position and plays at
        // once only if loading is true.
        prepareExoPlayer(loading, C.INDEX_UNSET);
    }


    @Override
    protected void doPause() {
        exoPlayer.setPlayWhenReady(false);
    }

    @Override
    protected void doPlay() {
        exoPlayer.setPlayWhenReady(true);
    }

    @Override
    protected void doStop() {
        pendingRetry.dispose();
        // The listener is detached during the stop and the rewind, so the callbacks they trigger
        // are not reported.
        exoPlayer.removeListener(exoPlayerListener);
        exoPlayer.stop();
        exoPlayer.seekToDefaultPosition();
        exoPlayer.addListener(exoPlayerListener);
    }

    @Override
    public long getTimeToLive() {
        // TIME_UNSET reports no time-to-live for on-demand items.
        return C.TIME_UNSET;
    }

    private void prepareExoPlayer(boolean loading, int windowIndex) {
        sourcesToPlay
                .executeIfPresent(mediaSources -> {
                    // Play-when-ready is set before prepare, so a retry with loading set to true
                    // starts playing once the player is ready.
                    exoPlayer.setPlayWhenReady(loading);
                    exoPlayer.setMediaSources(mediaSources);
                    if (windowIndex != C.INDEX_UNSET) {
                        exoPlayer.seekToDefaultPosition(windowIndex);
                    }
                    exoPlayer.prepare();
                })
                .executeIfAbsent(() -> Log.w(tag, "prepareExoPlayer: no sources to play"));
    }

    private class ExoPlayerListener implements Player.Listener {
        private int indexUnderError = C.INDEX_UNSET;
        private int errorCount = 0;

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            onExoPlaybackStateChanged(playbackState);
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            onExoPlayWhenReadyChanged(playWhenReady);
        }

        /**
         * Retries the failing window after a delay, up to config.maxRetryAttemptsCount times. The
         * count resets when the error moves to another window; once the limit is reached the count
         * resets and the item is reported as ended. A new item or a stop cancels a pending retry.
         */
        @Override
        public void onPlayerError(PlaybackException error) {
            // The window that failed, captured now because the retry fires later.
            int currentIndex = exoPlayer.getCurrentWindowIndex();
            if (currentIndex == indexUnderError) {
                errorCount++;
            } else {
                Log.i(tag, "Recovery: first error for this index: " + currentIndex);
                errorCount = 0;
                indexUnderError = currentIndex;
            }

            // For example, if maxRetryAttemptsCount were 3, the first error on a window sets
            // errorCount to 0 and retries, later errors give 1 and 2 and retry again, and the
            // fourth gives 3, which is not below 3, so the count resets and the item ends.
            if (errorCount < config.maxRetryAttemptsCount) {
                // The delayed retry targets the window that failed, even if the current window
                // changes while waiting.
                pendingRetry = Completable.timer(config.timeToWaitBeforeConnectionRetry, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(() -> prepareExoPlayer(true, currentIndex));
            } else {
                errorCount = 0;
                reportEnded();
            }
        }

        private void onExoPlaybackStateChanged(int playbackState) {
            switch (playbackState) {
                case ExoPlayer.STATE_IDLE:
                    Log.d(tag, "onPlayerStateChanged(): playbackState Changed to STATE_IDLE");
                    break;
                case ExoPlayer.STATE_BUFFERING:
                    Log.d(tag, "onPlayerStateChanged(): playbackState Changed to STATE_BUFFERING");
                    break;
                case ExoPlayer.STATE_READY:
                    Log.d(tag, "onPlayerStateChanged(): playbackState Changed to STATE_READY");
                    reportReady();
                    break;
                case ExoPlayer.STATE_ENDED:
                    Log.d(tag, "onPlayerStateChanged(): playbackState Changed to STATE_ENDED");
                    reportEnded();
                    break;
            }
        }

        private void onExoPlayWhenReadyChanged(boolean playWhenReady) {
            // Play or pause changes are reported only while READY, and the transition into READY
            // reports itself through onExoPlaybackStateChanged.
            if (exoPlayer.getPlaybackState() == ExoPlayer.STATE_READY) {
                reportReady(playWhenReady);
            }
        }

        private void showToastError(PlaybackException error) {
            Toast.makeText(
                    BaseApp.getInstance(),
                    SbtPlayerExoAudioOnDemand.this.tag + "\nError: " + error.getMessage(),
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }

}
