// Stand-in for Firebase App Indexing (not served by Maven Central): records the user actions in progress in
// memory; nothing is uploaded.
package com.google.firebase.appindexing;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class FirebaseUserActions {

    private static FirebaseUserActions instance;

    private final List<Action> started = new ArrayList<Action>();

    @NonNull
    public static synchronized FirebaseUserActions getInstance() {
        if (instance == null) {
            instance = new FirebaseUserActions();
        }
        return instance;
    }

    public synchronized Task<Void> start(@NonNull Action action) {
        started.add(action);
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> end(@NonNull Action action) {
        started.remove(action);
        return Tasks.forResult(null);
    }
}
