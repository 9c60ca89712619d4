package com.calravel.player;

import android.content.Context;

import com.google.android.exoplayer2.ExoPlayer;

/**
 * A playback engine: plays a list of media items one after another.
 */
public interface SbtPlayer {

    /**
     * One instance shared by every engine; its factory field can be replaced at run time.
     */
    GlobalConfig GLOBAL_CONFIG = new GlobalConfig();

    enum PlaybackState { PREPARING, READY, IDLE, ENDED }

    void play();

    void pause();

    void stop();

    void seekTo(long positionMs);

    long getPosition();

    /** Duration in ms, -1 when unknown. */
    long getDuration();

    int getLoadingPercentage();

    /** The position in ms up to which media is available. */
    long getBufferDuration();

    /** How far playback is behind the live edge in ms; C.TIME_UNSET for content that is not live. */
    long getTimeToLive();

    interface ExoPlayerFactory {
        /**
         * Called to create a new ExoPlayer, given the context to build it with.
         */
        ExoPlayer apply(Context context);
    }

    final class GlobalConfig {
        /** Creates the ExoPlayer of the on-demand engine; replaceable (tests). */
        public ExoPlayerFactory internalOnDemandExoPlayerFactory = context -> new ExoPlayer.Builder(context).build();

        /** No YouTube player SDK is used, so there is no developer key. */
        public String getYoutubeDevKey() {
            return null;
        }

        public String getUserAgent() {
            // A fixed user agent for every engine.
            return "calravel";
        }
    }
}
