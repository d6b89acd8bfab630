// Stand-in for the Cxense Insight SDK (not served by Maven Central): a site's event tracker. Nothing is sent;
// events are only logged.
package com.cxense.insight;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private static final String TAG = "CxenseInsight";

    private final String siteId;
    private final String userId;
    private final Map<String, String> customParameters = new HashMap<String, String>();

    Tracker(String siteId, String userId) {
        this.siteId = siteId;
        this.userId = userId;
    }

    public synchronized void setCustomParameter(String key, String value) {
        customParameters.put(key, value);
    }

    public String getUserId() {
        return userId;
    }

    public void trackEvent(Map<String, String> eventParameters) {
        trackEvent(null, eventParameters);
    }

    public synchronized void trackEvent(String eventId, Map<String, String> eventParameters) {
        Log.d(TAG, "site " + siteId + " event " + eventId + " " + eventParameters + " " + customParameters);
    }

    public void trackActiveTime(String eventId) {
        Log.d(TAG, "site " + siteId + " active time for event " + eventId);
    }
}
