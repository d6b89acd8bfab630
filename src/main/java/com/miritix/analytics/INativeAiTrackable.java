/*
 * Declares a tracker id and a tracker URL string that an item supplies.
 */
package com.miritix.analytics;

public interface INativeAiTrackable {
    public String getTrackerId();
    public String getTrackerUrl();
}
