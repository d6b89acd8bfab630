package com.miritix.ui.nav;

import android.os.Bundle;

import com.miritix.app.Activity;
import com.miritix.app.App;
import com.miritix.ui.R;

/**
 * Base activity that routes navigation requests through a {@link NavigationController} and saves the
 * current route so it can be restored.
 */
public class NavigationActivity extends Activity implements NavigationContext {
    protected static final String STATE_ROUTE = "curr.route.path";
    protected static final String STATE_ROUTE_ARGS = "curr.route.args";

    protected NavigationController navigationController;

    @Override
    protected void init(Bundle savedInstanceState) {
        // Created before super.init so anything init triggers can already use the controller.
        navigationController = new NavigationController(this, R.id.content_frame, this);
        super.init(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the path and args are saved; extras and back stack state are not restored.
        if (navigationController.currentRoute() != null) {
            outState.putString(STATE_ROUTE, navigationController.currentRoute().path);
            if (navigationController.currentRoute().args != null) {
                outState.putBundle(STATE_ROUTE_ARGS, navigationController.currentRoute().args);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the controller first so routes and views can intercept it; the
        // activity's own back runs only through navigateBack.
        navigationController.navigateBack();
    }

    /**
     * @see com.miritix.ui.nav.NavigationController#navigateTo(String, Bundle)
     * @param route
     * @param args
     */
    public void navigateTo(String route, Bundle args) {
        getNavigationController().navigateTo(route, args);
    }

    /**
     * @see com.miritix.ui.nav.NavigationController#navigateTo(String)
     * @param route
     */
    public void navigateTo(String route) {
        getNavigationController().navigateTo(route);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void postConfigUpdate() {
        super.postConfigUpdate();
    }

    public NavigationController getNavigationController() {
        return navigationController;
    }

    /**
     * Called by the navigation controller when it does not handle a back request itself,
     * falling back to the activity's back action.
     *
     * @param navigationController
     */
    @Override
    public void navigateBack(NavigationController navigationController) {
        // Calls the base activity behaviour directly; calling this class's onBackPressed would
        // loop back into the controller.
        super.onBackPressed();
    }

    /**
     * Navigates to the route path saved in the given state, if there is one.
     *
     * @param savedInstanceState
     * @return true if navigation to the saved route was started
     */
    protected boolean tryResumeLastRoute(Bundle savedInstanceState) {
        try {
            App.log().debug(this, "tryResumeLastRoute %s", savedInstanceState);
            if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ROUTE)) {
                App.log().debug(this, "attempting to restore navigation to: %s", savedInstanceState.getString(STATE_ROUTE));
                if (savedInstanceState.containsKey(STATE_ROUTE_ARGS)) {
                    // Args are passed only when they were saved, because they are stored only when
                    // the route had args.
                    navigationController.navigateTo(savedInstanceState.getString(STATE_ROUTE), savedInstanceState.getBundle(STATE_ROUTE_ARGS));
                } else {
                    navigationController.navigateTo(savedInstanceState.getString(STATE_ROUTE));
                }
                // Reports true once navigation is started, even if it later fails; a thrown
                // exception is logged and false is returned.
                return true;
            }
        } catch (Exception e) {
            App.log().error(this, e);
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy so the controller can release what it holds for this activity
        // last.
        navigationController.onDestroy(this);
    }
}
