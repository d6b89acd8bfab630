// Stand-in for Firebase Analytics (not served by Maven Central): events and screens are logged locally,
// nothing is uploaded.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

public final class FirebaseAnalytics {

    private static final String TAG = "FA";

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    @NonNull
    public static synchronized FirebaseAnalytics getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(@NonNull String name, @Nullable Bundle params) {
        Log.v(TAG, "Logging event: " + name + " " + params);
    }

    public void setCurrentScreen(@NonNull Activity activity, @Nullable String screenName,
                                 @Nullable String screenClassOverride) {
        Log.v(TAG, "Setting current screen to " + screenName + " on " + activity.getClass().getSimpleName());
    }
}
