// Stand-in for Firebase Analytics (not served by Maven Central): events and screens are logged locally and
// handed to the Tag Manager stand-in, as GTM for Firebase gets them; nothing is uploaded.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.tagmanager.TagManager;

public final class FirebaseAnalytics {

    private static final String TAG = "FA";

    private static FirebaseAnalytics instance;

    private final Context context;

    private FirebaseAnalytics(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @NonNull
    public static synchronized FirebaseAnalytics getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics(context);
        }
        return instance;
    }

    /**
     * Forwards every name unchecked, whereas Firebase drops names that are too long or use a
     * reserved prefix such as firebase_.
     */
    public void logEvent(@NonNull String name, @Nullable Bundle params) {
        Log.v(TAG, "Logging event: " + name + " " + params);
        TagManager.onEvent(context, name, params);
    }

    /**
     * Works from any thread, whereas Firebase ignores calls made off the main thread.
     */
    public void setCurrentScreen(@NonNull Activity activity, @Nullable String screenName,
                                 @Nullable String screenClassOverride) {
        Log.v(TAG, "Setting current screen to " + screenName + " on " + activity.getClass().getSimpleName());
        Bundle params = new Bundle();
        params.putString("firebase_screen", screenName);
        params.putString("firebase_screen_class", screenClassOverride != null ? screenClassOverride : activity.getClass().getSimpleName());
        TagManager.onEvent(context, "screen_view", params);
    }
}
