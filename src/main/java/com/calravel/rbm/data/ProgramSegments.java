package com.calravel.rbm.data;

import java.util.List;

/** A program's on-demand segments of a date range, newest first. */
public class ProgramSegments {

    public final List<Segment> segments;

    /**
     * Keeps the given list as it is; it is neither copied nor checked for null.
     */
    public ProgramSegments(List<Segment> segments) {
        this.segments = segments;
    }
}
