/*
 * Holds a sponsor banner's title, image URL and click URL as final fields. fromJson reads them
 * from the station's underwriting object and leaves null for any missing key; UnderwritingWebView
 * renders them.
 */
package com.calravel.rbm.data;

import org.json.JSONObject;

import java.io.Serializable;

/** A sponsor banner. */
public class Underwriting implements Serializable {

    private final String title;
    private final String imageUrl;
    private final String clickUrl;

    public Underwriting(String title, String imageUrl, String clickUrl) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.clickUrl = clickUrl;
    }

    public static Underwriting fromJson(JSONObject o) {
        return new Underwriting(o.optString("title", null), o.optString("imageUrl", null), o.optString("clickUrl", null));
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }
}
