package com.calravel;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Robolectric's AudioTrack counts audio as played as soon as it is written; this one plays it in real time
 * while started, and waits when it runs out, as a device's does. So media lasts as long as it plays.
 */
@Implements(AudioTrack.class)
public class RealTimeAudioTrack extends ShadowAudioTrack {
    @RealObject
    private AudioTrack track;
    private long playedNanos;
    /**
     * A value of -1 means not playing; otherwise it is the nanoTime when the current playing
     * stretch began.
     */
    private long playingSince = -1;

    @Override
    @Implementation
    protected void play() {
        super.play();
        // A repeated play() keeps the running start, so time already played is not lost.
        if (playingSince < 0) {
            playingSince = System.nanoTime();
        }
    }

    @Implementation
    protected void native_pause() {
        // Adds the running stretch to the total before the clock stops.
        playedNanos = playedNanos();
        playingSince = -1;
    }

    @Override
    @Implementation
    protected void flush() {
        super.flush();
        playedNanos = 0;
        if (playingSince >= 0) {
            playingSince = System.nanoTime();
        }
    }

    @Override
    @Implementation
    protected int getPlaybackHeadPosition() {
        int written = super.getPlaybackHeadPosition();
        // Frames equal nanos times rate over 1e9; for example, 0.5 s at 44100 Hz gives 22050.
        long played = playedNanos() * track.getSampleRate() / 1_000_000_000L;
        if (played <= written) {
            return (int) played;
        }
        // Once playback catches up with the written frames, the clock is pinned there, so the head
        // waits instead of running ahead.
        playedNanos = written * 1_000_000_000L / track.getSampleRate();
        if (playingSince >= 0) {
            playingSince = System.nanoTime();
        }
        return written;
    }

    private long playedNanos() {
        return playedNanos + (playingSince < 0 ? 0 : System.nanoTime() - playingSince);
    }
}
