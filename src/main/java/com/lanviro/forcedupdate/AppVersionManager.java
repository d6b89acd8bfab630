package com.lanviro.forcedupdate;

import android.content.Context;

import com.miritix.app.App;
import com.miritix.ui.ExtendedStringUtils;
import com.lanviro.firebase.RemoteConfig;

import java.util.List;

/**
 * Lazily created singleton; creation is not synchronized.
 */
public class AppVersionManager {
    private static AppVersionManager instance;

    public static AppVersionManager getInstance(){
        if (instance == null) { instance = new AppVersionManager(); }

        return instance;
    }

    public void showForceUpdate(Context context) { ForceUpdateActivity.start(context); }

    public boolean shouldShowForceUpdate() {
        // Persists the result under "forced.update" as well as returning it; the check is computed
        // twice.
        App.prefs().set("forced.update", forceUpdateRequired());
        return forceUpdateRequired();
    }

    /**
     * Compares the app version to the remote minimum numerically per segment, left to right.
     * Example: app 3.9.1 vs minimum 3.10 gives 9 < 10, so true. Segments past the shorter list are
     * ignored, so equal prefixes return false. A non-numeric segment stops the comparison and returns false.
     */
    private boolean forceUpdateRequired() {
        boolean result = false;

        List<String> appVersion = ExtendedStringUtils.splitStringToList(App.versionName(), "\\.");
        List<String> serverVersion = ExtendedStringUtils.splitStringToList(RemoteConfig.getFirebaseMinimumVersion(),"\\.");

        for (int i = 0; i < appVersion.size(); i++){
            if (serverVersion.size() >= (i + 1)){
                int appVersionSegment;
                int serverVersionSegment;
                try {
                    appVersionSegment = Integer.parseInt(appVersion.get(i));
                    serverVersionSegment = Integer.parseInt(serverVersion.get(i));
                } catch (NumberFormatException e) {
                    return result;
                }

                if (appVersionSegment < serverVersionSegment) {
                    return true;
                } else if (appVersionSegment > serverVersionSegment) {
                    return false;
                }
            }
        }

        return result;
    }

    public List<String> getFeaturesList() {
        return ExtendedStringUtils.splitStringToList(RemoteConfig.getFeaturesList(), "\\|");
    }
}
