/*
 * Navigation route named "traffic" that opens `TrafficActivity` from the current activity and
 * reports the path as handled. It returns false from `hasUi`.
 */
package com.lanviro.traffic;

import android.os.Bundle;

import com.miritix.app.App;
import com.miritix.ui.config.BaseRoute;
import com.miritix.ui.nav.NavigationController;
import com.miritix.ui.nav.TransientRoute;

public class TrafficRoute extends BaseRoute implements TransientRoute {

    public static final String ROUTE = "traffic";

    @Override
    public boolean route(NavigationController navigationController, String path, Bundle data) throws Exception {
        // Always returns true, so the controller treats the path as handled once the activity
        // start has been requested.
        TrafficActivity.start(App.currentActivity());
        return true;
    }

    @Override
    public boolean hasUi() {
        return false;
    }

}
