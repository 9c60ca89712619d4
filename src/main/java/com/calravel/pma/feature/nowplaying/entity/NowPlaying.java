package com.calravel.pma.feature.nowplaying.entity;

import androidx.lifecycle.MutableLiveData;

import com.calravel.pma.feature.nowplaying.data.SongInfo;
import com.calravel.rbm.data.Program;

/** What the live station plays: the last song read from the playlist and the last program found on air. */
public class NowPlaying {
    /**
     * Written with setValue, so writers must be on the main thread; observers get only the latest
     * song.
     */
    private final MutableLiveData<SongInfo> currentSong = new MutableLiveData<>();

    /** Set by NowPlayingService.loadCurrentProgram: the live station's program on air, null when none. */
    public volatile Program currentLiveProgram;

    public MutableLiveData<SongInfo> getCurrentSong() {
        return currentSong;
    }
}
