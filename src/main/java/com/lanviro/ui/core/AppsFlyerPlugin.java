package com.lanviro.ui.core;

import android.app.Activity;
import android.net.Uri;

import com.miritix.app.App;

/**
 * Plain stand-in for the attribution of deep links (AppsFlyer), a service outside the app that is
 * not rebuilt here: the link that opened an activity is only logged.
 */
public class AppsFlyerPlugin {

    public static void sendDeepLinkData(Activity activity) {
        // An activity without an intent, or an intent without data, logs "null".
        Uri data = activity.getIntent() != null ? activity.getIntent().getData() : null;
        App.log().debug(AppsFlyerPlugin.class, "deep link opened: %s", data);
    }
}
