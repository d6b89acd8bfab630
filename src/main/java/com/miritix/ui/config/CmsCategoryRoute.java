/*
 * Route named "category" that shows an ArticleList filtered by the configured category. The list
 * builder's bundle is passed to BaseRoute.route.
 */
package com.miritix.ui.config;

import android.os.Bundle;

import com.miritix.ui.articles.ArticleList;
import com.miritix.ui.nav.NavigationController;

public class CmsCategoryRoute extends BaseRoute {

    public static final String ROUTE ="category";

    private  String category;

    @Override
    public boolean route(NavigationController controller, String route, Bundle args) throws Exception{

        return super.route(controller, route, new ArticleList.Builder(args)
                .setCategory(category)
                .bundle());
    }

    /**
     * The route name and fragment class are set at construction, so the configuration does not
     * have to supply them.
     */
    public CmsCategoryRoute()
    {
        setRoute(ROUTE);
        setFragmentClass(ArticleList.class);
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
