/*
 * Builds a Serializable station from its JSON object in fromJson. Scalar fields are read with
 * defaults. The streams, news feeds and layouts arrays become lists, in array order, through each
 * type's own fromJson. The optional player colors and sponsor banner are parsed last. The lists
 * are created once and the getters return them as is, so callers see and can change the same lists
 * that findNewsRiver searches.
 */
package com.calravel.rbm.data;

import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A station as the server's "stations" answer describes it. */
public class Station implements Serializable {

    /**
     * optInt gives 0 for a missing "id" or "newsFeedsSegmentsToDisplay", and optBoolean gives
     * false for each missing flag.
     */
    private int id;
    private String name;
    private String url;
    private String account;
    private boolean primary;
    private boolean hasSchedule;
    private boolean authenticatedLiveContent;
    private int newsFeedsSegmentsToDisplay;
    private final List<Stream> streams = new ArrayList<>();
    private final List<NewsFeed> newsFeeds = new ArrayList<>();
    private final List<StationLayout> layouts = new ArrayList<>();
    /**
     * ARGB ints from Color.parseColor; null when playerColors, or its fg or bg entry, is missing
     * or empty.
     */
    private Integer playerFgColor;
    private Integer playerBgColor;
    private Underwriting underwriting;

    public static Station fromJson(JSONObject o) {
        Station s = new Station();
        s.id = o.optInt("id");
        s.name = o.optString("name", null);
        s.url = o.optString("url", null);
        s.account = o.optString("account", null);
        s.primary = o.optBoolean("primary");
        s.hasSchedule = o.optBoolean("hasSchedule");
        s.authenticatedLiveContent = o.optBoolean("authenticatedLiveContent");
        s.newsFeedsSegmentsToDisplay = o.optInt("newsFeedsSegmentsToDisplay");
        JSONArray streams = o.optJSONArray("streams");
        // A missing array leaves the list empty, because the null check is part of the loop
        // condition; the same holds for feeds and layouts below.
        for (int i = 0; streams != null && i < streams.length(); i++) {
            s.streams.add(Stream.fromJson(streams.optJSONObject(i)));
        }
        JSONArray feeds = o.optJSONArray("newsFeeds");
        for (int i = 0; feeds != null && i < feeds.length(); i++) {
            s.newsFeeds.add(NewsFeed.fromJson(feeds.optJSONObject(i)));
        }
        JSONArray layouts = o.optJSONArray("layouts");
        for (int i = 0; layouts != null && i < layouts.length(); i++) {
            s.layouts.add(StationLayout.fromJson(layouts.optJSONObject(i)));
        }
        JSONObject colors = o.optJSONObject("playerColors");
        if (colors != null) {
            s.playerFgColor = color(colors.optString("fg"));
            s.playerBgColor = color(colors.optString("bg"));
        }
        JSONObject underwriting = o.optJSONObject("underwriting");
        // Null when the station JSON has no underwriting object; UnderwritingManager hands this
        // out for the primary station.
        s.underwriting = underwriting == null ? null : Underwriting.fromJson(underwriting);
        return s;
    }

    private static Integer color(String value) {
        // Empty means unset. Any other text goes to Color.parseColor, which accepts forms such as
        // "#RRGGBB", "#AARRGGBB" or a color name and throws IllegalArgumentException otherwise,
        // ending the whole fromJson.
        return value.isEmpty() ? null : Color.parseColor(value);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The station's web site. */
    public String getUrl() {
        return url;
    }

    /** Social account, e.g. "@classical". */
    public String getAccount() {
        return account;
    }

    public boolean isPrimary() {
        return primary;
    }

    public boolean hasSchedule() {
        return hasSchedule;
    }

    public boolean isAuthenticatedLiveContent() {
        return authenticatedLiveContent;
    }

    public int getNewsFeedsSegmentsToDisplay() {
        return newsFeedsSegmentsToDisplay;
    }

    public List<Stream> getStreams() {
        return streams;
    }

    public List<NewsFeed> getNewsFeeds() {
        return newsFeeds;
    }

    public List<StationLayout> getLayouts() {
        return layouts;
    }

    /** The first news river layout, or null. */
    public StationLayout findNewsRiver() {
        // Searched in "layouts" array order, so with two news river entries the earlier one wins.
        for (StationLayout layout : layouts) {
            if (layout.isNewsRiver()) {
                return layout;
            }
        }
        return null;
    }

    public Integer getPlayerFgColor() {
        return playerFgColor;
    }

    public Integer getPlayerBgColor() {
        return playerBgColor;
    }

    public Underwriting getUnderwriting() {
        return underwriting;
    }

    @Override
    public String toString() {
        return "Station{" + id + ", " + name + '}';
    }
}
