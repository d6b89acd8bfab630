package com.miritix.ui.nav;

import android.os.Bundle;

/**
 * Looks at every navigation first; returning true takes the navigation over, so no route runs.
 */
public interface RouteInterceptor {
    /**
     * Return false to let the route run as usual with the same args.
     */
    boolean intercept(NavigationController controller, String route, Bundle args);
}
