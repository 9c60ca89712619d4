package com.calravel.pma.feature.nowplaying.data;

import android.util.Log;

import com.calravel.App;
import com.calravel.commons.lang.LangUtils;

import java.io.IOException;
import java.util.Date;

public class PlaylistDatasource {
    private static final String TAG = "PlaylistDatasource";

    /**
     * The song the station plays now, or null when none or on failure. Blocking: its callers
     * (SharePanel, ShareMethod) call it on the main thread. It also becomes the now-playing song,
     * whose program name ShareMethod reads right after.
     */
    public static SongInfo getMostRecentSong(int stationId) {
        SongInfo song = null;
        try {
            song = App.getStationsService().getMostRecentSong(stationId, new Date());
        } catch (IOException e) {
            Log.w(TAG, "getMostRecentSong failed", e);
        }
        // Set even when null, so a failed read clears the previous song. setValue needs the main
        // thread, so the callers must stay on it.
        App.ctx().nowPlaying().getCurrentSong().setValue(song);
        return song;
    }

    /** A song with a track name and someone to name: artist, ensembles, conductor or composer. */
    public static boolean isValidToShowInPlaylist(SongInfo song) {
        // A track with only a composer passes; one with an artist but no track name fails.
        return song != null && LangUtils.isNotEmpty(song.trackName)
                && (LangUtils.isNotEmpty(song.artistName) || LangUtils.isNotEmpty(song.ensembles)
                    || LangUtils.isNotEmpty(song.conductor) || LangUtils.isNotEmpty(song.composerName));
    }
}
