/*
 * Holds one live stream's URL and type as final fields. fromJson reads them from a stream JSON
 * object and leaves null for either missing key.
 */
package com.calravel.rbm.data;

import org.json.JSONObject;

import java.io.Serializable;

/** A live stream of a station. */
public class Stream implements Serializable {

    private final String url;
    private final String type;

    public Stream(String url, String type) {
        this.url = url;
        this.type = type;
    }

    public static Stream fromJson(JSONObject o) {
        return new Stream(o.optString("url", null), o.optString("type", null));
    }

    public String getUrl() {
        return url;
    }

    /** "audio" or "hls". */
    public String getType() {
        return type;
    }
}
