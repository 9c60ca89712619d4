package com.calravel.news;

import com.calravel.rbm.data.Segment;

import java.util.List;

/**
 * One news feed of a station: its title, RSS url and the segments read from it (null until read
 * or when reading failed).
 */
public class NewsFeedModel {
    /**
     * In a new instance every field is null; NewsCategoryActivity shows such an instance when
     * loading fails.
     */
    public String title;
    public String url;
    public List<Segment> segments;
}
