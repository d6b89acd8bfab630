/*
 * Supplies the activity lifecycle: a LifecycleWrapper built around a Facebook install tracker and
 * a Google DFP tracker, whose onStart logs and then defers to the wrapper's own onStart.
 */
package com.miritix.analytics;

import app.lifecycle.LifecycleWrapper;
import app.lifecycle.UiLifecycle;
import app.lifecycle.UiLifecycleController;

import com.miritix.app.App;
import com.miritix.app.SimplePlugin;

public class AnalyticsPlugin extends SimplePlugin {

    LifecycleWrapper lifecycleWrapper = new LifecycleWrapper(
            new FacebookInstallTracker(),
            new GoogleDfpTracker()
    ) {
        @Override
        public void onStart(UiLifecycleController controller) {
            App.log().debug(AnalyticsPlugin.class, "onStart");
            super.onStart(controller);
        }
    };

    @Override
    public UiLifecycle activityLifecycle() {
        return lifecycleWrapper;
    }
}
