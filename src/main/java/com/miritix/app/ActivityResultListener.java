package com.miritix.app;

import android.content.Intent;

/**
 * Receives activity results passed on by the hosting activity.
 */
public interface ActivityResultListener {
    /**
     * resultCode and data are exactly what the activity received. data may be null.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
