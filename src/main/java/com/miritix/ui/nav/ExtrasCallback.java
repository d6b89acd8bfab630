package com.miritix.ui.nav;

import android.os.Bundle;

/**
 * Lets a view hand out and accept extra arguments tied to its route.
 */
public interface ExtrasCallback {
    /**
     * Applies extra arguments handed back for this view's route.
     */
    public void applyExtras(Bundle extras);

    /**
     * Returns the extras to keep with the view's route.
     */
    public Bundle getExtras();
}
