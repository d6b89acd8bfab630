/*
 * Obtains a GCM registration token and reports it, with the device's ANDROID_ID, to a
 * caller-supplied GcmProvider. init checks Play Services and then reuses a token cached in
 * preferences if it was stored under the current app version. Otherwise registerInBackground asks
 * GCM for a new token on an AsyncTask, caches it with the version code, calls provider.persist on
 * the worker thread and hands onRegistered to Ui.runOnUiThread. The static gcm field is shared by
 * both paths and is created lazily if init did not set it.
 */
package com.miritix.push;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;

import app.StringUtils;

import com.miritix.Ui;
import com.miritix.app.App;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmUtil {

    /**
     * The cached token and the versionCode it was obtained under; getToken needs both before it
     * reuses the token.
     */
    static final String PREF_REG_ID = "gcm.regId";
    static final String PREF_APP_VERSION = "gcm.appVersion";
    static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    public static GoogleCloudMessaging gcm;

    public static void init(final Context context, GcmUtil.GcmProvider provider) {

        if (checkPlayServices(context)) {
            gcm = GoogleCloudMessaging.getInstance(context.getApplicationContext());
            String regId = "";
            // Any exception from getToken is printed and treated as no token, so registration is
            // attempted again.
            try {
                regId = getToken(context);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An empty cached token leads to network registration; a cached token fires
            // onRegistered synchronously, without calling persist.
            if (StringUtils.isEmpty(regId)) {
                registerInBackground(context, provider);
            } else {
                provider.onRegistered(regId, getDeviceId(context));
            }
        } else {
            // On this path onFailedToRegister runs synchronously on the caller's thread, not on
            // the UI thread as in the background failure.
            provider.onFailedToRegister("An up to date version of Google Play Services is required");
            App.log().debug(GcmUtil.class, "Google Play Services not available -> GCM Not Available");
            App.log().debug(GcmUtil.class, "This device is not supported.");
        }
    }

    public static boolean checkPlayServices(Context context) {
        // Any result other than SUCCESS counts as unavailable, including ones the user could
        // resolve by updating.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        return resultCode == ConnectionResult.SUCCESS;
    }

    public static void registerInBackground(final Context context, final GcmUtil.GcmProvider provider) {
        App.log().debug(GcmUtil.class, "registering...");

        (new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context.getApplicationContext());
                    }
                    // gcm.register is a blocking network call, which is why it runs in
                    // doInBackground.
                    final String token = gcm.register(provider.getSenderId());
                    App.log().debug(GcmUtil.class, "get token from gcm.register: %s", token);

                    // Token and version are stored together, so after an app update getToken's
                    // version check forces a new registration.
                    App.prefs().set(PREF_REG_ID, token);
                    App.prefs().set(PREF_APP_VERSION, App.versionCode());

                    // persist runs here on the background thread, before onRegistered is handed to
                    // the UI thread.
                    provider.persist(token, getDeviceId(context));

                    Ui.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            provider.onRegistered(token, getDeviceId(context));
                        }
                    });
                } catch (final Exception ex) {
                    App.log().error(GcmUtil.class, ex);
                    // If there is an error, don't just keep trying to register.
                    Ui.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            provider.onFailedToRegister(ex.getMessage());
                        }
                    });
                }
                // The result is unused; both outcomes are reported only through the provider.
                return null;
            }
        }).execute(null, null, null);
    }

    public static String getDeviceId(Context context) {
        // The same ANDROID_ID value is passed as deviceId to both persist and onRegistered.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    static String getToken(Context context) {
        String regId = App.prefs().get(PREF_REG_ID, "");
        if (StringUtils.isEmpty(regId)) {
            App.log().debug(GcmUtil.class, "no reg id");
            return regId; // isEmpty so no reason to test more
        }
        // Check if app was updated; if so, it must clear the registration ID since the existing regID is not guaranteed to work with the new app version.
        int registeredVersion = App.prefs().get(PREF_APP_VERSION, Integer.MIN_VALUE);
        if (registeredVersion != App.versionCode()) {
            App.log().debug(GcmUtil.class, "no reg id - app version changed");
            return "";
        }
        return regId;
    }

    /**
     * getSenderId feeds gcm.register; persist is called only after a fresh registration, never for
     * a cached token.
     */
    public interface GcmProvider {

        String getSenderId();

        void onRegistered(String regId, String deviceId);

        void onFailedToRegister(String error);


        void persist(String regId, String deviceId);

    }
}
