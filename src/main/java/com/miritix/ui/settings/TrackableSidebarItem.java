/*
 * Interface for items that run their own analytics tracking through one no-argument call.
 */
package com.miritix.ui.settings;

public interface TrackableSidebarItem {
    void performAnalyticsTracking();
}
