/*
 * Sets up Firebase Remote Config and refreshes it in the background. init applies the bundled XML
 * defaults before starting a fetch, so reads return those defaults until a fetch succeeds. A
 * successful fetch is activated and then announced on the app event bus under
 * FIREBASE_CONFIG_UPDATE_COMPLETE. A failed fetch is only logged, and the values already active
 * stay in place.
 */
package com.lanviro.firebase;

import android.support.annotation.NonNull;

import com.miritix.app.App;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.lanviro.ui.core.R;

public class FirebaseConfig {
    private static String TAG = "RemoteConfig";
    /**
     * Cache age in seconds (one hour) passed to fetch, so values fetched more recently than this
     * are reused instead of fetched again.
     */
    private static final long CACHE_EXPIRATION = 3600;
    public static final String FIREBASE_CONFIG_UPDATE_COMPLETE = "firebase.config.update.complete";

    public static void init(){
        setConfigDefaults();
        fetchConfig();
    }

    protected static FirebaseRemoteConfig getConfigInstance(){
        return FirebaseRemoteConfig.getInstance();
    }

    public static void fetchConfig() {
        App.log().debug(TAG, "Fetching Config");
        long cacheExpiration = CACHE_EXPIRATION;
        // Developer mode drops the cache age to zero so every fetch goes to the server; the
        // settings applied in setConfigDefaults do not enable it.
        if (getConfigInstance().getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        getConfigInstance().fetch(cacheExpiration).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    App.log().debug(TAG, "Firebase Remote config Fetch Succeeded");
                    // Activation comes before the event so listeners read the newly fetched
                    // values.
                    getConfigInstance().activateFetched();
                    App.events().trigger(FIREBASE_CONFIG_UPDATE_COMPLETE, "");
                } else {
                    App.log().error(TAG, "Firebase Remote config Fetch failed");
                }
            }
        });
    }

    private static void setConfigDefaults() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        remoteConfig.setConfigSettings(configSettings);
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
    }
}
