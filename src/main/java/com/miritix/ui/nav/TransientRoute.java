package com.miritix.ui.nav;

/**
 * A route that does its work without staying on screen (it opens another activity or a
 * browser); without a UI it is not kept as the current route.
 */
public interface TransientRoute {
    /**
     * False means the route leaves no screen, so the current route stays.
     */
    boolean hasUi();
}
