/*
 * Holds a feed's title and URL parsed from JSON; fromJson leaves either null when its key is
 * missing.
 */
package com.calravel.rbm.data;

import org.json.JSONObject;

import java.io.Serializable;

/** A station's RSS news feed. */
public class NewsFeed implements Serializable {

    /**
     * Both fields are final, so a feed does not change after construction.
     */
    private final String title;
    private final String url;

    public NewsFeed(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public static NewsFeed fromJson(JSONObject o) {
        return new NewsFeed(o.optString("title", null), o.optString("url", null));
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
