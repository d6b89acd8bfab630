package com.lanviro.ui.core;

import android.app.Activity;
import android.net.Uri;

import com.miritix.app.App;
import com.miritix.app.SimplePlugin;

/**
 * Attribution of deep links (AppsFlyer). The attribution service is outside the app: the link
 * that opened an activity is only logged.
 */
public class AppsFlyerPlugin extends SimplePlugin {

    public static void sendDeepLinkData(Activity activity) {
        Uri data = activity.getIntent() != null ? activity.getIntent().getData() : null;
        App.log().debug(AppsFlyerPlugin.class, "deep link opened: %s", data);
    }
}
