package com.miritix.push;

import android.text.format.DateUtils;

import app.StringUtils;
import app.lifecycle.SimpleLifecycle;
import app.lifecycle.UiLifecycle;
import app.lifecycle.UiLifecycleController;

import com.miritix.app.App;
import com.miritix.app.SimplePlugin;
import com.miritix.cms.Cms;
import com.miritix.ui.CmsApp;
import com.miritix.ui.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import tfr.PushService;
import tfr.PushSyncParam;

@Deprecated
public class PushManager extends SimplePlugin {
    public static final String EVENT_TOKEN_REGISTERED = "pushmanager.events.tokenRegistered";
    public static final String PREF_LAST_SYNC = "pushmanager.prefs.lastSync";

    private static final String PREF_SANDBOX = "pushmanager.prefs.sandbox";

    private static final String EVENT_SYNC_COMPLETE = "pushmanager.events.syncComplete";
    private static final String EVENT_SYNC_FAILED = "pushmanager.events.syncFailed";

    /** Supplies push topics to subscribe to. */
    public interface PushSubscriptionPlugin {
        List<String> getSubscriptions();
    }

    /**
     * Static and shared by every instance. Exposed through subscriptionPlugins(), though sync()
     * always sends an empty topic list.
     */
    static ArrayList<PushSubscriptionPlugin> subscriptionPlugins = new ArrayList<PushSubscriptionPlugin>();

    private static boolean syncQueued = false;
    static boolean syncing = false;
    static boolean registering = false;

    private UiLifecycle lifecycle = new SimpleLifecycle() {
        @Override
        public void onResume(UiLifecycleController lifecycle) {
            super.onResume(lifecycle);
            App.log().debug(this, "onResume");

            dailySync();
        }
    };

    public void dailySync() {
        long lastRun = App.prefs().get(PREF_LAST_SYNC, 0l);
        // Runs sync when the last successful sync is more than 23 hours old. A lastRun of 0 (never
        // synced) always passes. The 23 rather than 24 hours keeps a once-a-day resume from
        // falling just short of the window.
        if (lastRun + (DateUtils.HOUR_IN_MILLIS * 23) < System.currentTimeMillis())  {
            sync();
        }
    }

    /** Creates a PushService proxy stub. */
    public static PushService pushService() {
        return Cms.instance().svc("", PushService.class);
    }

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
            return  "sandbox." + App.packageName();
        else
            return App.packageName();
    }

    /** Returns the device id. */
    public static String getDeviceId() {
        return GcmUtil.getDeviceId(App.instance());
    }

    /** Returns the stored GCM push token. */
    public static String getPushToken() {
        return GcmUtil.getToken(App.instance());
    }


    /**
     * Determines whether we are in "sandbox" mode.
     *
     * <p>In sandbox mode, the appId (subscription) used for push registration is "sandbox." + App.packageName()
     * other wise it's normally "App.packageName()"
     *
     * <p>Conditions:
     * <ul>
     * <li> If app is built with a non-live API endpoint, sandbox will always return true</li>
     * <li> If app is built with the live API endpoint, sandbox is read from the sandbox preference
     *       and is false by default.
     * </ul>
     *
     * @return indicates if sandbox is enabled.
     */
    public static boolean isSandbox() {
        // Any service URL other than the live one, compared ignoring case, forces sandbox,
        // whatever the preference says.
        if (!CmsApp.config().svcUrl().equalsIgnoreCase(App.string(R.string.mirinoLiveUrl))) {
            return true;  // always in sandbox mode if you use a non-production endpoint
        }
        else {
            return App.prefs().get(PREF_SANDBOX, false);
        }
    }

    /**
     * registering stops overlapping GcmUtil.init calls. It is cleared only in onRegistered or
     * onFailedToRegister, so if neither fires, later register() calls do nothing.
     */
    public synchronized static void register() {
        if (registering) {
            return;
        }
        registering = true;

        GcmUtil.init(App.instance(), new GcmUtil.GcmProvider() {
            @Override
            public String getSenderId() {
                return CmsApp.config().getPushConfig().getGcmSenderId();
            }

            @Override
            public void persist(String token, String senderId) {
                // as soon as we've been granted a token, we can push to Mrs
                // however, if we're already syncing for some other reason
                // don't start another sync.
                if (!syncing) sync();
            }

            @Override
            public void onRegistered(String token, String senderId) {
                App.events().trigger(EVENT_TOKEN_REGISTERED, token);
                // Cleared before sync() so that a token still missing at that point can start
                // registration again.
                registering = false;
                sync();
            }

            @Override
            public void onFailedToRegister(String error) {
                registering = false;
            }
        });
    }

    /**
     * Sync flow: with no stored token, starts registration instead and returns, and the token
     * callbacks call sync() again. While a sync is in flight, a second call only sets syncQueued,
     * so at most one extra sync runs after the current one ends.
     */
    synchronized static public void sync() {
        if (StringUtils.isEmpty(getPushToken())) {
            register();
            return;
        }

        if (syncing) {
            syncQueued = true;
            return;
        }

        syncing = true;
        App.log().debug(PushManager.class, "syncing...");

        try {
            PushSyncParam param = new PushSyncParam();
            param.setDeviceId(getDeviceId());
            param.setPlatformId(getPlatformId());
            param.setToken(getPushToken());
            param.setAppVersion(App.versionName());
            param.setTopics(new ArrayList<String>());

            App.log().debug(PushManager.class, "syncing: %s", App.serialize(param));
            pushService().Sync(param, new Callback<Boolean>() {
                @Override
                public void success(Boolean success, Response response) {
                    if (success != null) {
                        if (success) {
                            // Only a true server result stamps PREF_LAST_SYNC, so false, null and
                            // errors leave dailySync due on the next resume.
                            App.prefs().set(PREF_LAST_SYNC, System.currentTimeMillis());
                            App.events().trigger(EVENT_SYNC_COMPLETE, success);
                        } else {
                            App.events().trigger(EVENT_SYNC_FAILED, new Exception("Server returned false"));
                        }
                        // syncing must be cleared before the queued sync() below, otherwise that
                        // call would just queue itself again and never run.
                        syncing = false;
                        if (syncQueued) {
                            App.log().debug(PushManager.class, "resync because sync was queued  (success: %s)", success);
                            syncQueued = false;
                            sync();
                        }
                    } else {
                        // A null body is routed through failure() so the syncing flag and queued
                        // resync are handled in one place.
                        failure(RetrofitError.unexpectedError(response.getUrl(), new Exception("Server returned success == null")));
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    App.log().error(this, error);
                    App.events().trigger(EVENT_SYNC_FAILED, error);
                    syncing = false;
                    App.log().debug(PushManager.class, "sync error %s", error.getMessage());
                    if (syncQueued) {
                        App.log().debug(PushManager.class, "resync because sync was queued  (error: %s)", error.getMessage());
                        syncQueued = false;
                        sync();
                    }
                }
            });
        }
        catch(Exception ex) {
            App.log().error(PushManager.class, ex);
            // An exception before the request is sent leaves no callback to clear syncing, so it
            // is reset here, but a queued sync is not replayed.
            syncing = false;
        }
    }

    @Override
    public void registerServices(App inst) {
        PushPluginManager pushPluginManager = new PushPluginManager();
        pushPluginManager.addPlugin(new ArticlePushPlugin());
        inst.registerService(pushPluginManager);
    }

    @Override
    public UiLifecycle activityLifecycle() {
        return lifecycle;
    }

    public static ArrayList<PushSubscriptionPlugin> subscriptionPlugins()  { return subscriptionPlugins; }
}
