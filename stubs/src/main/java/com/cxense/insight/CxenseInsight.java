// Stand-in for the Cxense Insight SDK (not served by Maven Central): makes trackers and keeps the device's
// default user id (a random id stored in the app's preferences, as the SDK does).
package com.cxense.insight;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class CxenseInsight {

    private static final String PREFS = "cxense_insight";
    private static final String KEY_USER_ID = "ckp";

    private static Context appContext;

    private CxenseInsight() {
    }

    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Tracker newTracker(String siteId) {
        return new Tracker(siteId, appContext != null ? getDefaultUserId(appContext) : null);
    }

    public static synchronized String getDefaultUserId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String userId = prefs.getString(KEY_USER_ID, null);
        if (userId == null) {
            userId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_USER_ID, userId).apply();
        }
        return userId;
    }
}
