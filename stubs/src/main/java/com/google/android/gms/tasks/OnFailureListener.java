// Stand-in for Play Services Tasks (not served by Maven Central): called when a Task fails.
package com.google.android.gms.tasks;

import android.support.annotation.NonNull;

public interface OnFailureListener {

    void onFailure(@NonNull Exception e);
}
