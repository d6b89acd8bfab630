/*
 * Plugin that adds a FavouritesCategory to the app's CmsAppConfig when the app lifecycle is
 * created. If the controller is not an App, or its config is not a CmsAppConfig, it only logs a
 * warning and adds nothing.
 */
package com.miritix.favourites;

import app.lifecycle.SimpleLifecycle;
import app.lifecycle.UiLifecycle;
import app.lifecycle.UiLifecycleController;

import com.miritix.app.App;
import com.miritix.app.SimplePlugin;
import com.miritix.ui.cms.CmsAppConfig;

public class FavouritesPlugin extends SimplePlugin
{
    private UiLifecycle appLifecycle = new SimpleLifecycle()
    {
        @Override
        public void onCreate(UiLifecycleController lifecycle)
        {
            // Base handling runs before the checks, so it happens even when the plugin then does
            // nothing.
            super.onCreate(lifecycle);

            if (! (lifecycle instanceof App))
            {
                App.log().warn(this, "FavouritesPlugin must be added to an App object");
                return;
            }

            App app = (App) lifecycle;

            if (! (app.getAppConfig() instanceof CmsAppConfig))
            {
                App.log().warn(this, "FavouritesPlugin requires the Config to extend CmsAppConfig");
            }
            else
            {
                CmsAppConfig config = (CmsAppConfig) app.getAppConfig();
                config.addCategory(new FavouritesCategory());
                App.log().info(this, "Injected Favourites Category :)");
            }
        }
    };

    @Override
    public UiLifecycle appLifecycle() {
        // The same lifecycle object is returned on every call.
        return appLifecycle;
    }
}
