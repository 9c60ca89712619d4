package com.calravel.player.base;

import com.calravel.player.SbtMediaItem;
import com.calravel.player.SbtPlayer;
import com.calravel.player.SbtPlayerException;

import java.util.ArrayList;
import java.util.List;

/**
 * Item list and playback state shared by the engines: subclasses load items in onItemPrepared,
 * drive their player in doPlay/doPause/doStop and report back with reportReady/reportEnded/reportError.
 */
public abstract class SbtPlayerBase implements SbtPlayer {

    /** Receives the engine's state changes. */
    public interface Listener {
        void onItemChanged(int index);

        void onStateChanged(PlaybackState state, boolean playWhenReady);

        void onError(SbtPlayerException error);
    }

    private List<SbtMediaItem> items = new ArrayList<>();
    /**
     * -1 until setItems, so play() while IDLE does nothing before then.
     */
    private int index = -1;
    private PlaybackState state = PlaybackState.IDLE;
    private boolean playWhenReady;
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Replaces the items and prepares the first; it plays once ready when playWhenReady. */
    public void setItems(List<SbtMediaItem> items, boolean playWhenReady) {
        // Copied, so later changes to the caller's list have no effect. An empty list throws here,
        // because item 0 is prepared.
        this.items = new ArrayList<>(items);
        prepare(0, playWhenReady);
    }

    @Override
    public void play() {
        // In IDLE or ENDED nothing is loaded, so the item must be prepared again; in any other
        // state the engine only resumes.
        if (state == PlaybackState.IDLE || state == PlaybackState.ENDED) {
            // Starts the current item again.
            if (index >= 0) {
                prepare(index, true);
            }
        } else {
            playWhenReady = true;
            doPlay();
        }
    }

    @Override
    public void pause() {
        playWhenReady = false;
        // The state is left unchanged; only playWhenReady drops.
        doPause();
    }

    @Override
    public void stop() {
        // The engine stops first, so listeners that see IDLE find it already stopped.
        doStop();
        playWhenReady = false;
        setState(PlaybackState.IDLE);
    }

    public PlaybackState getState() {
        return state;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    protected abstract void onItemPrepared(int index, SbtMediaItem item, boolean loading);

    protected abstract void doPlay();

    protected abstract void doPause();

    protected abstract void doStop();

    protected void reportReady() {
        setState(PlaybackState.READY);
    }

    /**
     * Lets the engine decide whether playback goes on once ready.
     */
    protected void reportReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        setState(PlaybackState.READY);
    }

    /** The current item is over: the next one starts, or the engine ends after the last. */
    protected void reportEnded() {
        // The next item always starts playing, even if it was paused before the current one ended.
        if (index + 1 < items.size()) {
            prepare(index + 1, true);
        } else {
            setState(PlaybackState.ENDED);
        }
    }

    protected void reportError(SbtPlayerException error) {
        playWhenReady = false;
        // Set directly, without onStateChanged; listeners get only onError.
        state = PlaybackState.IDLE;
        if (listener != null) {
            listener.onError(error);
        }
    }

    private void prepare(int index, boolean loading) {
        // The index and playWhenReady are set before any listener call, so listeners read the new
        // values.
        this.index = index;
        playWhenReady = loading;
        if (listener != null) {
            listener.onItemChanged(index);
        }
        setState(PlaybackState.PREPARING);
        // Called last, so a subclass that reports READY at once does so after PREPARING has been
        // sent.
        onItemPrepared(index, items.get(index), loading);
    }

    private void setState(PlaybackState state) {
        this.state = state;
        if (listener != null) {
            listener.onStateChanged(state, playWhenReady);
        }
    }
}
