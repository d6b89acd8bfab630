// Stand-in for Firebase App Indexing (not served by Maven Central): builds common user actions.
package com.google.firebase.appindexing.builders;

import android.support.annotation.NonNull;

import com.google.firebase.appindexing.Action;

public class Actions {

    private Actions() {
    }

    public static Action newView(@NonNull final String name, @NonNull final String url) {
        return new Action() {
            @Override
            public String toString() {
                return "ViewAction{" + name + ", " + url + "}";
            }
        };
    }
}
