/*
 * Click handler for settings menu entries that records analytics and then opens the stored route
 * through the NavigationController for the stored context.
 */
package com.miritix.ui.settings;

import android.content.Context;
import android.view.View;

import com.miritix.app.Activity;
import com.miritix.ui.Analytics;
import com.miritix.ui.nav.NavigationController;

public class NavigateClick implements View.OnClickListener {

    private final String route;

    private String analyticsValue;
    private Context ctx;

    public NavigateClick(String route, Context ctx, String analyticsValue) {
        this.route = route;
        this.ctx = ctx;
        this.analyticsValue = analyticsValue;
    }

    @Override
    public void onClick(View v) {
        // The screen name is set only for the app's Activity subclass, but the event is tracked
        // every time; for example, value "Imprint" gives "app_menu_about_imprint".
        if(ctx instanceof Activity) {
            Analytics.setScreenName((Activity)ctx, analyticsValue);
        }
        Analytics.trackEvent(String.format("%s%s", "app_menu_", "about_"+analyticsValue.toLowerCase()), null);

        NavigationController.from(ctx)
                .navigateTo(route);
    }
}
