package com.miritix.pushwoosh;

import app.lifecycle.SimpleLifecycle;
import app.lifecycle.UiLifecycle;
import app.lifecycle.UiLifecycleController;

import com.miritix.app.App;
import com.miritix.app.SimplePlugin;
import com.miritix.ui.CmsApp;
import com.miritix.ui.R;
import com.pushwoosh.Pushwoosh;
import com.taldato.notifier.utils.NotifierSyncUtils;
import com.taldato.notifier.utils.SharedPrefUtils;

public class PushWooshManager extends SimplePlugin {
    /**
     * The same string values as in PushManager, so both classes read and write the same events and
     * preferences.
     */
    public static final String EVENT_TOKEN_REGISTERED = "pushmanager.events.tokenRegistered";
    public static final String PREF_LAST_SYNC = "pushmanager.prefs.lastSync";
    private static final String PREF_SANDBOX = "pushmanager.prefs.sandbox";

    private UiLifecycle lifecycle = new SimpleLifecycle() {
        @Override
        public void onResume(UiLifecycleController lifecycle) {
            super.onResume(lifecycle);
            App.log().debug(this, "onResume");
            App app = App.instance();
            // Repeats MrsHelper.goodByeAWS on every resume until its success sets this flag.
            if (!SharedPrefUtils.getInstance().getBoolean(app, "aws.unsubscribed.push."))
                MrsHelper.goodByeAWS();
            // Runs on every resume, whatever the flag is, independent of the call above.
            NotifierSyncUtils.dailyPushNotificationsSync(app);
        }
    };

    /**
     Returns the push category for this app. <p>
     If sandbox is enabled, then this string will contain the prefix "sandbox." <p>
     If sandbox is disabled, then only the app id will be returned. <p>
     <b>getPlatformId() always returns a value and it is never null.  In other words,
     isEmpty(getPlatformId()) will always return false;

     @return - the push category


     */
    public static String getPlatformId() {
        if (isSandbox())
            return "sandbox." + App.packageName();
        else
            return App.packageName();
    }


    /**
     * Determines whether we are in "sandbox" mode.
     * <p>
     * <p>In sandbox mode, the appId (subscription) used for push registration is "sandbox." + App.packageName()
     * other wise it's normally "App.packageName()"
     * <p>
     * <p>Conditions:
     * <ul>
     * <li> If app is built with a non-live API endpoint, sandbox will always return true</li>
     * <li> If app is built with the live API endpoint, sandbox is read from the sandbox preference
     * and is false by default.
     * </ul>
     *
     * @return indicates if sandbox is enabled.
     */
    public static boolean isSandbox() {
        // Any service URL other than the live one, compared ignoring case, forces sandbox.
        // Otherwise the preference decides, defaulting to false.
        if (!CmsApp.config().svcUrl().equalsIgnoreCase(App.string(R.string.mirinoLiveUrl))) {
            return true;  // always in sandbox mode if you use a non-production endpoint
        } else {
            return App.prefs().get(PREF_SANDBOX, false);
        }
    }


    public static String getPushToken() {
        return Pushwoosh.getInstance().getPushToken();
    }

    public static String getHwId() {
        return Pushwoosh.getInstance().getHwid();
    }

    public static String getSenderId() {
        return Pushwoosh.getInstance().getSenderId();
    }

    public static String getAppId() {
        return Pushwoosh.getInstance().getAppId();
    }

    @Override
    public UiLifecycle activityLifecycle() {
        return lifecycle;
    }

}
