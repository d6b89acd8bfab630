/*
 * Shows search results in the ArticleGrid layout, taking the query from the fragment's argument
 * bundle in onCreate. Each load asks the CMS search service for the next page of 20 articles on
 * the configured site. The fragment is its own async callback and passes successes and failures to
 * onResult and onError. Pull-to-refresh is limited to pulling from the end, and refresh does
 * nothing.
 */
package com.miritix.ui.articles;

import android.os.Bundle;
import android.view.View;

import com.miritix.Layout;
import com.miritix.app.App;
import com.miritix.cms.Cms;
import com.miritix.services.Article;
import com.miritix.services.ArticleSearchQueryParam;
import com.miritix.services.EntityList;
import com.miritix.ui.CmsApp;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@Layout(name = "article_grid_frag")
public class ArticleSearchView extends ArticleGrid implements Callback<EntityList<Article>>
{
    /*** Builder ***/
    public static class Builder extends ArticleGrid.Builder
    {
        /**
         * Bundle key under which the search term is stored in the fragment arguments.
         */
        private static final String KEY_QRY = "query";

        public Builder()
        {
        }

        public Builder(final Bundle b)
        {
            super(b);
        }

        /**
         * Returns the builder for chaining, e.g. new Builder().query("news").
         */
        public ArticleSearchView.Builder query(final String value)
        {
            bundle.putString(KEY_QRY, value);
            return this;
        }

        public String query()
        {
            return bundle.getString(KEY_QRY);
        }
    }

    /********************************************************************
     * Fields
     ********************************************************************/

    String query = "";

    /********************************************************************
     * Lifecycle
     ********************************************************************/
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final ArticleSearchView.Builder args = new ArticleSearchView.Builder(getArguments());
        // Becomes null if the arguments were never given a query, since the bundle lookup returns
        // null for a missing key.
        query = args.query();
    }

    @Override
    public void afterViewCreated(View view)
    {
        super.afterViewCreated(view);
        // Only pulling from the end is enabled, so the list cannot be pulled down from the top.
        pulltoRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    /********************************************************************
     * Data Loading
     ********************************************************************/

    @Override
    public void loadArticles()
    {
        // The request is only sent when startLoading() returns true.
        if (startLoading())
        {
            final ArticleSearchQueryParam param = new ArticleSearchQueryParam();
            param.setSearchTerm(query);
            // Requests the page after the current one, e.g. current page 2 asks for page 3, 20
            // results per page.
            param.setPageNumber(getCurrentPage() + 1);
            param.setPageSize(20);
            param.setSiteName(CmsApp.config().getSiteName());
            // An empty filter list, so results are restricted only by term and site.
            param.setFilterCriteria(new ArrayList<>());
            App.log().debug(this, "searching.. %s", App.serialize(param));
            Cms.instance().articleService().articleSvc().Search(param, true, this);
        }
    }

    /**
     * Left with no action, so a refresh request does not reload the results.
     */
    @Override
    public void refresh()
    {
    }

    @Override
    public void failure(RetrofitError error)
    {
        // Errors from the search request go to the grid's shared error handling.
        onError(error);
    }

    @Override
    public void success(EntityList<Article> articleEntityList, Response response)
    {
        // Logs how many articles came back, then hands the list to the grid's result handling.
        App.log().debug(this, "results %s", articleEntityList.getEntities().size());
        onResult(articleEntityList);
    }
}
