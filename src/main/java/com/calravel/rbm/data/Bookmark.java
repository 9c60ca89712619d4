package com.calravel.rbm.data;

import org.json.JSONObject;

/** A shareable bookmark created by the server; ready once its audio can be played. */
public class Bookmark {

    private final String id;
    private final String url;
    private final boolean ready;

    public Bookmark(String id, String url, boolean ready) {
        this.id = id;
        this.url = url;
        this.ready = ready;
    }

    public static Bookmark fromJson(JSONObject o) {
        // Missing id or url give null, and a missing ready gives false.
        return new Bookmark(o.optString("id", null), o.optString("url", null), o.optBoolean("ready"));
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public boolean isReady() {
        return ready;
    }
}
