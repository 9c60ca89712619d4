/*
 * Holds a media item's title, subtitle, description, image URL and ad group markers, each set
 * through a chained setter that returns this. Fields never set stay null.
 */
package com.calravel.player;

/**
 * Descriptive data of a media item.
 */
public class SbtMediaInfo {

    private CharSequence description;
    private String imageUrl;
    private String subtitle;
    private String title;
    /**
     * The array is stored as passed, not copied.
     */
    private long[] adGroupMarkers;

    public SbtMediaInfo description(CharSequence description) {
        this.description = description;
        return this;
    }

    public SbtMediaInfo imageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public SbtMediaInfo subtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public SbtMediaInfo title(String title) {
        this.title = title;
        return this;
    }

    public SbtMediaInfo setAdGroupMarkers(long[] adGroupMarkers) {
        this.adGroupMarkers = adGroupMarkers;
        return this;
    }
}
