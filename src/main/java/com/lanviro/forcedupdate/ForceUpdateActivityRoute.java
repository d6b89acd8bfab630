/*
 * Navigation route registered under "update" that opens the forced-update screen instead of
 * showing a fragment.
 */
package com.lanviro.forcedupdate;

import android.os.Bundle;

import com.miritix.app.App;
import com.miritix.ui.config.BaseRoute;
import com.miritix.ui.nav.NavigationController;
import com.miritix.ui.nav.TransientRoute;
import com.lanviro.ui.core.SectionView;

public class ForceUpdateActivityRoute extends BaseRoute implements TransientRoute {
    public static final String ROUTE = "update";

    @Override
    public Class<?> getFragmentClass() {
        return SectionView.class;
    }

    @Override
    public boolean route(NavigationController nav, String action, Bundle args) throws Exception {
        // The screen is launched from the current activity. Returning true reports the route as
        // handled, and hasUi returning false means no fragment is shown for it.
        ForceUpdateActivity.start(App.currentActivity());
        return true;
    }

    @Override
    public boolean hasUi() {
        return false;
    }
}
