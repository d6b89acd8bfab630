package com.miritix.ui.nav;

import android.os.Bundle;

import com.miritix.app.Fragment;

public interface Route
{

    /**
     * Return the path to match a route.
     *
     * @return path to match a route.
     */
    public String getRoute();


    /**
     * Determines if this is the route to process with the given route
     *
     * @return true for us to process this route.
     */
    boolean isMatch(NavigationController controller, String route, Bundle args) throws Exception;

    /**
     * Process the route.
     *
     * @param controller the NavigationController calling the processor.
     * @param route      the route been processed.
     * @param args       the bundle for this route.
     * @return true for the controller to continue other routes from processing this one.
     */
    boolean route(NavigationController controller, String route, Bundle args) throws Exception;

    /**
     * Called with the saved state of the route being left, before an existing fragment is shown
     * again.
     */
    void onReuseView(Fragment v, Bundle args);

    /**
     * Activate view.
     *
     * @param v    the view created.
     * @param args arguments passed
     */
    void activate(Fragment v, Bundle args, NavigationController controller);

    /**
     * Return fragment to route to.
     */
    Fragment createView(Bundle args);

    /**
     * A key to reuse this route.
     */
    String getReuseKey();


    /**
     * When true, the view is hidden instead of removed on leave, its state is saved, and its
     * fragment is looked up by reuse key on return.
     */
    boolean isReusable();


    /**
     * When false, the next forward navigation replaces this location in the history.
     */
    boolean getAddToBackStack();

    /**
     * The controller ignores the return value and passes a null current view.
     */
    boolean beforeLeave(NavigationController controller, Fragment currentView, Route nextRoute, boolean back);

    void saveState(Bundle b, Fragment frag);
}
