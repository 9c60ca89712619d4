/*
 * Turns one JSON object into a Serializable segment in fromJson. Each known key is read with a
 * fallback, so a missing key leaves null, an empty string, false or UNSPECIFIED instead of
 * failing. A malformed date text throws from OffsetDateTime.parse. The program, display features
 * and filter criteria are not read there; they are filled through setters afterwards. Equality and
 * hashing use the id, or the url when the id is null, and ShortInfo wraps a segment to expose its
 * start and end window.
 */
package com.calravel.rbm.data;

import com.calravel.rbm.impl.Converters;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.time.OffsetDateTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * An on-demand episode or a feed item. Built from the server's segment JSON; LiveFeeds maps each
 * RSS item to the same keys.
 */
public class Segment implements Serializable {

    /**
     * Read from the "displayMethod" key by Converters.DisplayMethodConverter; a missing or unknown
     * name becomes UNSPECIFIED, which is also the field's default below.
     */
    public enum DisplayMethod { UNSPECIFIED, IN_APP_DESCRIPTION, IN_NEWS_RIVER_LINK, IN_BROWSER }

    private String id;
    private String title;
    private String url;
    private String audioUrl;
    private String videoUrl;
    private String imageUrl;
    /**
     * Starts as "", and fromJson keeps that by calling optString without a fallback, which gives
     * "" for a missing key.
     */
    private String description = "";
    private Date airDate;
    /**
     * Filled by fromJson in JSON array order; formatAuthors joins it.
     */
    private List<String> authors = new ArrayList<>();
    /**
     * Never set by fromJson, so it stays null until whoever builds the segment calls setProgram.
     */
    private Program program;
    private boolean newsFeed;
    private boolean hidePlayer;
    private DisplayMethod displayMethod = DisplayMethod.UNSPECIFIED;
    /**
     * Neither this set nor filterCriteria is read from JSON: both start empty, and their setters
     * store the given collection as is.
     */
    private Set<String> displayFeatures = new HashSet<>();
    private List<String> filterCriteria = new ArrayList<>();
    /**
     * Read from the "start" and "end" keys with their zone offset kept; null when the key is
     * missing or empty.
     */
    private ZonedDateTime startDate;
    private ZonedDateTime endDate;

    public Segment() {
    }

    public static Segment fromJson(JSONObject o) {
        Segment s = new Segment();
        // The null fallbacks make a missing key come out as null rather than the "" that optString
        // gives otherwise.
        s.id = o.optString("id", null);
        s.title = o.optString("title", null);
        s.url = o.optString("url", null);
        s.audioUrl = o.optString("audioUrl", null);
        s.videoUrl = o.optString("videoUrl", null);
        s.imageUrl = o.optString("imageUrl", null);
        s.description = o.optString("description");
        s.airDate = isoDate(o, "airDate");
        JSONArray authors = o.optJSONArray("authors");
        // The null check is part of the loop condition, so a missing "authors" array leaves the
        // list empty; each element is kept as its string form.
        for (int i = 0; authors != null && i < authors.length(); i++) {
            s.authors.add(authors.optString(i));
        }
        s.newsFeed = o.optBoolean("newsFeed");
        s.hidePlayer = o.optBoolean("hidePlayer");
        // Defaults to "UNSPECIFIED" when the key is absent; the converter matches names ignoring
        // case, so "in_browser" gives IN_BROWSER.
        s.displayMethod = new Converters.DisplayMethodConverter().deserialize(o.optString("displayMethod", "UNSPECIFIED"));
        s.startDate = isoZoned(o, "start");
        s.endDate = isoZoned(o, "end");
        return s;
    }

    /** ISO-8601 date-time with offset under key, or null when absent/empty. */
    static Date isoDate(JSONObject o, String key) {
        // Converts through the instant, so the offset only shifts the moment and is then dropped:
        // 12:00+02:00 and 10:00Z give the same Date.
        ZonedDateTime t = isoZoned(o, key);
        return t == null ? null : Date.from(t.toInstant());
    }

    private static ZonedDateTime isoZoned(JSONObject o, String key) {
        String s = o.optString(key);
        // An empty string, which optString returns for a missing key, means no date; any other
        // text must be ISO-8601 with an offset, or OffsetDateTime.parse throws
        // DateTimeParseException out of fromJson.
        return s.isEmpty() ? null : OffsetDateTime.parse(s).toZonedDateTime();
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getSegmentDescription() {
        return description;
    }

    public Date getAirDate() {
        return airDate;
    }

    /** Authors joined with ", ", or null when there are none. */
    public String formatAuthors() {
        return authors.isEmpty() ? null : String.join(", ", authors);
    }

    public Program getProgram() {
        return program;
    }

    public void setProgram(Program program) {
        this.program = program;
    }

    public boolean isNewsFeed() {
        return newsFeed;
    }

    public void setNewsFeed(boolean newsFeed) {
        this.newsFeed = newsFeed;
    }

    public boolean isHidePlayer() {
        return hidePlayer;
    }

    public DisplayMethod getDisplayMethod() {
        return displayMethod;
    }

    public Set<String> getDisplayFeatures() {
        return displayFeatures;
    }

    public void setDisplayFeatures(Set<String> displayFeatures) {
        this.displayFeatures = displayFeatures;
    }

    public List<String> getFilterCriteria() {
        return filterCriteria;
    }

    public void setFilterCriteria(List<String> filterCriteria) {
        this.filterCriteria = filterCriteria;
    }

    public boolean hasAudio() {
        // Both null and "" count as no audio; hasVideo applies the same rule to videoUrl.
        return audioUrl != null && !audioUrl.isEmpty();
    }

    public boolean hasVideo() {
        return videoUrl != null && !videoUrl.isEmpty();
    }

    /** Start of a news river item, null for others. */
    public ZonedDateTime getStartDate() {
        return startDate;
    }

    public ZonedDateTime getEndDate() {
        return endDate;
    }

    public ShortInfo shortInfo() {
        return new ShortInfo(this);
    }

    /**
     * Identity for equals and hashCode: the id when present, otherwise the url. Two segments
     * without ids match on url, and two with neither match each other. For a segment without an
     * id, setUrl changes its hash, so call it before the segment goes into a hashed collection.
     */
    private Object key() {
        return id != null ? id : url;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Segment && java.util.Objects.equals(key(), ((Segment) o).key());
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(key());
    }

    @Override
    public String toString() {
        return "Segment{" + id + ", " + title + '}';
    }

    /** A segment with its air window, as the news river lists it. */
    public static class ShortInfo implements Serializable {
        /**
         * Delegates rather than copies: getStartDate and getEndDate read the wrapped segment on
         * each call.
         */
        private final Segment segment;

        public ShortInfo(Segment segment) {
            this.segment = segment;
        }

        public Segment getSegment() {
            return segment;
        }

        public ZonedDateTime getStartDate() {
            return segment.getStartDate();
        }

        public ZonedDateTime getEndDate() {
            return segment.getEndDate();
        }
    }
}
