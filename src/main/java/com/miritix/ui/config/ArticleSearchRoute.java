/*
 * Opens ArticleSearchView with the configured keyword as its query. The builder's bundle goes to
 * BaseRoute.route for fragArgs, title and icon handling.
 */
package com.miritix.ui.config;

import android.os.Bundle;

import com.miritix.ui.articles.ArticleSearchView;
import com.miritix.ui.nav.NavigationController;

public class ArticleSearchRoute extends BaseRoute {

    public static final String ROUTE = "article.search";

    private String keyword;

    @Override
    public boolean route(NavigationController nav, String route, Bundle args) throws Exception {
        // The keyword is null when the configuration gives none, and it is passed to query
        // unchanged.
        return super.route(nav, route, new ArticleSearchView.Builder(args)
                .query(keyword)
                .bundle());
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public Class<?> getFragmentClass() {
        return ArticleSearchView.class;
    }
}
