/*
 * Parses a program's fields from JSON in fromJson; segments are not read there and are attached
 * later through setSegments, and the title can be replaced through setTitle.
 */
package com.calravel.rbm.data;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/** A program; start/end are set only for schedule entries. */
public class Program implements Serializable {

    private int id;
    private int stationId;
    private String title;
    private String url;
    private String programLogo;
    private boolean autoSegue;
    private boolean bookmarkable;
    private Date start;
    private Date end;
    private List<Segment> segments;

    public Program() {
    }

    public static Program fromJson(JSONObject o) {
        Program p = new Program();
        // A missing key gives 0 from optInt, false from optBoolean and null from optString with a
        // null default.
        p.id = o.optInt("id");
        p.stationId = o.optInt("stationId");
        p.title = o.optString("title", null);
        p.url = o.optString("url", null);
        // The JSON key is logo, stored as programLogo.
        p.programLogo = o.optString("logo", null);
        p.autoSegue = o.optBoolean("autoSegue");
        p.bookmarkable = o.optBoolean("bookmarkable");
        // Both dates are parsed by Segment.isoDate from the start and end keys.
        p.start = Segment.isoDate(o, "start");
        p.end = Segment.isoDate(o, "end");
        return p;
    }

    public int getId() {
        return id;
    }

    public int getStationId() {
        return stationId;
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

    public String getProgramLogo() {
        return programLogo;
    }

    public boolean isAutoSegue() {
        return autoSegue;
    }

    public boolean isBookmarkable() {
        return bookmarkable;
    }

    public Date getStart() {
        return start;
    }

    public Date getEnd() {
        return end;
    }

    public List<Segment> getSegments() {
        return segments;
    }

    public void setSegments(List<Segment> segments) {
        this.segments = segments;
    }

    @Override
    public String toString() {
        // Shows only the id and title, e.g. Program{12, Morning}.
        return "Program{" + id + ", " + title + '}';
    }
}
