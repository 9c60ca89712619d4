package com.calravel.player.local;

/** Details of a SbtPlayerException about a YouTube video. */
public enum YtError {
    /** The video can't be played in the app; open it elsewhere. */
    NOT_PLAYABLE
}
