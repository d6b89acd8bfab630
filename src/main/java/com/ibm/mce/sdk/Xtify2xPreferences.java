package com.ibm.mce.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads what an earlier Xtify 2.x SDK left in the app's preferences, so registration can ask
 * the server to upgrade that user.
 */
public class Xtify2xPreferences {

    private static final String XTIFY_PREFS_NAME = "XTIFY_PREFS";

    private static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(XTIFY_PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getXid(Context context) {
        return getPrefs(context).getString("XID", null);
    }

    public static String getAppKey(Context context) {
        return getPrefs(context).getString("APP_KEY", null);
    }
}
