package com.calravel.pma.feature.nowplaying.data;

import org.json.JSONObject;

/** A playlist entry of the station's server (GET playlist). */
public class SongInfo {
    public String trackName;
    public String artistName;
    public String ensembles;
    public String conductor;
    public String composerName;
    public String programName;

    /**
     * Every field may be null; no key is required.
     */
    public static SongInfo fromJson(JSONObject json) {
        SongInfo song = new SongInfo();
        song.trackName = string(json, "trackName");
        song.artistName = string(json, "artistName");
        song.ensembles = string(json, "ensembles");
        song.conductor = string(json, "conductor");
        song.composerName = string(json, "composerName");
        song.programName = string(json, "programName");
        return song;
    }

    /** Missing and JSON null give null (optString would give "null"). */
    private static String string(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }
}
