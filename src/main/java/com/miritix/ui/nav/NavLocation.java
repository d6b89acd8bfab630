/*
 * Pairs a route with the final path, arguments and extras of one navigation step, plus a mutable
 * flag saying whether the step should leave the back stack.
 */
package com.miritix.ui.nav;

import android.os.Bundle;

/**
 * A route together with the path, arguments and extras it was navigated to with.
 */
public class NavLocation {

    /**
     * Starts false; only the setter changes it.
     */
    private boolean shouldRemoveFromBackstack;

    public final Route route;
    public final String path;
    public final Bundle args;
    public final Bundle extras;

    /**
     * The extras field is always null with this constructor.
     */
    public NavLocation(Route route, String path, Bundle bundle) {
        this.route = route;
        this.path = path;
        this.args = bundle;
        this.extras = null;
    }

    public NavLocation(Route route, String path, Bundle args, Bundle extras) {
        this.route = route;
        this.path = path;
        this.args = args;
        this.extras = extras;
    }

    /**
     * Returns only the path, leaving the route and bundles out of the string form.
     */
    @Override
    public String toString() {
        return path;
    }

    public boolean isShouldRemoveFromBackstack() {
        return shouldRemoveFromBackstack;
    }

    public void setShouldRemoveFromBackstack(boolean shouldRemoveFromBackstack) {
        this.shouldRemoveFromBackstack = shouldRemoveFromBackstack;
    }
}
