package com.miritix.ui.nav;

/**
 * The host of a NavigationController (an activity); it is asked to go back when the controller
 * has no earlier route of its own.
 */
public interface NavigationContext {
    /**
     * The controller passed is the one that has no earlier route left.
     */
    void navigateBack(NavigationController controller);
}
