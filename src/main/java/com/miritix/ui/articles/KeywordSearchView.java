/*
 * Fills the article grid with articles that match a keyword, fetched from the CMS article service.
 * The site, group and keyword come from the fragment arguments, which are read through Builder
 * once the view exists. loadArticles sends the request only when startLoading() allows it, and
 * this class is the Retrofit callback, so results go to onResult and errors to onError.
 */
package com.miritix.ui.articles;

import android.os.Bundle;
import android.view.View;

import com.miritix.Layout;
import com.miritix.app.App;
import com.miritix.cms.Cms;
import com.miritix.services.Article;
import com.miritix.services.EntityList;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import retrofit.RetrofitError;
import retrofit.client.Response;

@Layout(name="article_grid_frag")
public class KeywordSearchView extends ArticleGrid
        implements retrofit.Callback<EntityList<Article>> {

    /**
     * Assigned in afterViewCreated; loadArticles reads it, so a load before the view is created
     * would fail.
     */
    private KeywordSearchView.Builder args;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
    }

    @Override
    public void afterViewCreated(View view) {
        super.afterViewCreated(view);
        // Only the pull-from-end gesture is enabled on the grid's pull-to-refresh view.
        pulltoRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
         args = new Builder(getArguments());
    }

    /**
     * Adds site, group and keyword keys to the bundle built by the base grid builder; each setter
     * returns the builder so calls can be chained.
     */
    public static class Builder extends ArticleGrid.Builder {

        private static final String KEY_SITE = "site";
        private static final String KEY_GROUP = "group";
        private static final String KEY_KW = "keyword";

        public Builder() {
            super();
        }

        public Builder(Bundle args) {
            super(args);
        }

        @Override
        public Bundle defaultBundle() {
            Bundle bundle = super.defaultBundle();
            // A new bundle starts with site set to news, so site() is non-null unless a caller
            // overwrites it.
            bundle.putString(KEY_SITE, "news");
            return bundle;
        }

        public String site() {
            return bundle.getString(KEY_SITE);
        }

        public KeywordSearchView.Builder site(String site) {
            bundle.putString(KEY_SITE, site);
            return this;
        }

        public String group() {
            return bundle.getString(KEY_GROUP);
        }

        public KeywordSearchView.Builder group(String group) {
            bundle.putString(KEY_GROUP, group);
            return this;
        }

        public String keyword() {
            return bundle.getString(KEY_KW);
        }

        public KeywordSearchView.Builder keyword(String keyword) {
            bundle.putString(KEY_KW, keyword);
            return this;
        }

    }

    @Override
    public void loadArticles()
    {
        // When startLoading() returns false the call does nothing; otherwise the request is sent
        // with this object as the callback.
        if(startLoading()){
            Cms.instance().articleService()
               .articleSvc()
               .GetArticlesByKeyword(
                        args.site()
                       ,args.group()
                       ,args.keyword()
                       , this);
        }
    }
    @Override
    public void failure(RetrofitError error)
    {
        onError(error);
    }

    /**
     * Refreshing does nothing in this view.
     */
    @Override
    public void refresh() {
    }

    @Override
    public void success(EntityList<Article> results, Response response)
    {
        // The log line calls getEntities() on the results, so a null result would throw here
        // before onResult is reached.
        App.log().debug(this, "results %s", results.getEntities().size());
        onResult(results);
    }
}
