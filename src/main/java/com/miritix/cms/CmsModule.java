/*
 * Plugs CMS support into the app. While the config JSON mapper is built, it registers the route
 * and sidebar subtypes so config entries deserialize into concrete classes, and it initialises
 * NavigationController. When the app lifecycle is created, it adds a FragmentViewActivity route to
 * the configured routes.
 */
package com.miritix.cms;

import app.lifecycle.SimpleLifecycle;
import app.lifecycle.UiLifecycle;
import app.lifecycle.UiLifecycleController;

import com.miritix.app.SimplePlugin;
import com.miritix.ui.CmsApp;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.Sidebar;
import com.miritix.ui.WebBrowser;
import com.miritix.ui.config.ArticleRoute;
import com.miritix.ui.config.ArticleSearchRoute;
import com.miritix.ui.config.CmsCategoryRoute;
import com.miritix.ui.config.DeepLinkRoute;
import com.miritix.ui.config.FeedbackRoute;
import com.miritix.ui.config.SectionRoute;
import com.miritix.ui.config.WebViewRoute;
import com.miritix.ui.nav.NavigationController;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.jsontype.NamedType;

public class CmsModule extends SimplePlugin {

    @Override
    public void onCreateConfigJsonMapper(final ObjectMapper mapper) {
        super.onCreateConfigJsonMapper(mapper);

        // Each NamedType binds a type id to a route class, so a config entry tagged "category"
        // deserializes as CmsCategoryRoute. A new route type needs an entry here before config can
        // reference it.
        mapper.registerSubtypes(new NamedType(SectionRoute.class, "section"),
                new NamedType(CmsCategoryRoute.class, "category"),
                new NamedType(ArticleRoute.class, "article"),
                new NamedType(ArticleSearchRoute.class, "article.search"),
                new NamedType(WebViewRoute.class, "webview"),
                new NamedType(WebBrowser.class, WebBrowser.ROUTE),
                new NamedType(DeepLinkRoute.class, "deeplink"),
                new NamedType(FeedbackRoute.class, "feedback"),
                new NamedType(FragmentViewActivity.Route.class, FragmentViewActivity.Route.ROUTE)
        );

        NavigationController.init();

        // These sidebar classes are registered without explicit names, so their type ids come from
        // the classes themselves.
        mapper.registerSubtypes(Sidebar.SimpleItem.class, Sidebar.SimpleHeader.class);
    }

    @Override
    public UiLifecycle appLifecycle() {
        return new SimpleLifecycle() {
            @Override
            public void onCreate(final UiLifecycleController controller) {
                super.onCreate(controller);

                // The route is inserted at index 0, ahead of every route loaded from config.
                CmsApp.config().getRoutes().add(0, new FragmentViewActivity.Route());
            }
        };
    }
}
