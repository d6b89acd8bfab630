package com.miritix.services;

/**
 * The Cxense segments of a user.
 */
public class Segments {

    /**
     * Null until set, e.g. when the JSON has no segments.
     */
    private String[] segments;

    public String[] getSegments() {
        return segments;
    }

    public void setSegments(String[] segments) {
        this.segments = segments;
    }
}
