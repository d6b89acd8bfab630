/*
 * Handles an incoming link by asking a URL resolver service what it points to, then showing an
 * article, a category listing, or handing the link to loadExternalUrl. resolveUrl sets the
 * feedback view to Loading, and its callback picks loadArticle, loadCategory or loadExternalUrl
 * from the response type, falling back to loadExternalUrl when the call fails. Each successful
 * path replaces the fragment tagged "content", calls onSuccess, sets the toolbar title and indexes
 * the page through FirebaseUtils under an app URL built by AppUrls. isDomainResolvable fills the
 * domains set from the site config on first use. Phone-sized devices are locked to portrait.
 */
package com.miritix;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import android24.ui.collectionview.ArticleCollectionView;

import com.miritix.app.App;
import com.miritix.cms.CategoryType;
import com.miritix.cms.Cms;
import com.miritix.cms.CmsCategory;
import com.miritix.cms.CmsEvents;
import com.miritix.services.Article;
import com.miritix.ui.AsyncFeedbackView;
import com.miritix.ui.CmsApp;
import com.miritix.ui.FirebaseUtils;
import com.miritix.ui.articles.ArticleViewManager;
import com.miritix.ui.cms.CmsAppConfig;
import com.lanviro.ui.core.AppsFlyerPlugin;
import com.lanviro.ui.core.News24App;

import java.util.HashSet;

import com.miritix.InjectView;
import retrofit.RetrofitError;
import retrofit.client.Response;

import tfr.ResolveResponse;
import tfr.UrlResolverService;

/**
 * Extends a base class with the same simple name, so the superclass must be written fully
 * qualified.
 */
public class DeeplinkActivity  extends com.miritix.ui.nav.DeeplinkActivity {

    @InjectView(com.evsalin.R.id.action_bar)
    Toolbar actionBar;

    /**
     * Hosts of the configured sites, filled lazily by isDomainResolvable; an empty set means it
     * has not been filled yet.
     */
    HashSet<String> domains = new HashSet<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the base onCreate so the plugin reads the intent from a fully created
        // activity.
        AppsFlyerPlugin.sendDeepLinkData(this);

        if (News24App.isTablet() == false) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The portrait lock is applied again on every resume, not only at creation.
        if (App.isTablet() == false) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void resolveUrl(final Uri uri){
        App.log().debug(this, "resolving %s", uri);
        // The returned service issues the resolve request asynchronously; the callback below
        // decides what is shown.
        UrlResolverService svc = Cms.instance().svc("", UrlResolverService.class);
        asyncFeedback.setState(AsyncFeedbackView.FeedbackState.Loading);
        svc.ResolveUrl(uri.toString(), new retrofit.Callback<ResolveResponse>() {
            @Override
            public void success(ResolveResponse resolveResponse, Response response) {
                // "article" is matched case-sensitively and "category" ignoring case; any other
                // type, including null, opens the link externally.
                if("article".equals(resolveResponse.getType())){
                    loadArticle(resolveResponse.getArticleId());
                }else if("category".equalsIgnoreCase(resolveResponse.getType())){
                    loadCategory(resolveResponse);
                }else{
                    loadExternalUrl(uri);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed resolve is not shown as an error; the link falls back to external
                // loading instead.
                App.log().error(this, error);
                loadExternalUrl(uri);
            }
        });
    }

    /**
     * Builds a category from the resolved data, always typed as an article category, and registers
     * it in the app config before the collection view is built from its id.
     */
    private void loadCategory(ResolveResponse response) {
        CmsCategory category = new CmsCategory();
        category.setAdZone(response.getCategory().getAdZone());
        category.setId(response.getCategory().getId());
        category.setUrl(response.getCategory().getUrl());
        category.setName(response.getCategory().getName());
        category.setType(CategoryType.Article);
        CmsApp.config().addCategory(category);
        // When the view check fails the method returns here, but the category registered above
        // stays in the config.
        if(checkIfViewFound() == false) return;
        setFragment(R.id.content,
            new ArticleCollectionView.Builder()
                .setCategory(category.getId())
                .build(),
            "content");
        onSuccess();
        // The view event is fired only after the fragment is in place and onSuccess has run.
        App.events().trigger(CmsEvents.Category.View, category);
        actionBar.setTitle(category.getName());
        // Indexed under the mobile URL from the response and an app-scheme URL built from the
        // category path.
        FirebaseUtils.indexArticle(
            response.getCategory().getMobileUrl(),
            AppUrls.category(category.getUrl()),
            category.getName());
    }

    @Override
    public void loadArticle(final String articleId) {
        // Load article
        Cms.instance().articleService().getArticle(articleId, new app.Callback<Article>() {
            @Override
            public void onResult(Article article) {
                // Same guard as in loadCategory; nothing is shown if the check fails.
                if(checkIfViewFound() == false) return;
                setFragment(R.id.content,
                    ArticleViewManager.createArticleView(new ArticleViewManager.Builder()
                        .setArticle(article)
                        .setStandAlone(false)),
                    "content");
                onSuccess();
                actionBar.setTitle(article.getTitle());
                FirebaseUtils.indexArticle(article.getMobileURL(),
                    AppUrls.article(article.getArticleId()),
                    article.getTitle());
            }

            @Override
            public void onError(Throwable error) {
                App.log().error(this, error);
                actionBar.setTitle("");
                // Qualified with the outer class because inside the callback a bare onError()
                // would resolve to the callback's own onError(Throwable) and not compile.
                DeeplinkActivity.this.onError();
            }
        });
    }

    @Override
    public void onError() {
        // Switches the feedback view from Loading to its error state and clears any title.
        asyncFeedback.setState(AsyncFeedbackView.FeedbackState.Error);
        actionBar.setTitle("");
    }

    @Override
    public boolean isDomainResolvable(String url) {
        try{
            // Filling only happens while the set is empty; if the config has no sites the set
            // stays empty and filling is tried again on the next call.
            if(domains.size()==0 && News24App.config().getSites() != null){
                for(CmsAppConfig.SiteEntry site: News24App.config().getSites()){
                    domains.add(Uri.parse(site.getSiteUrl()).getHost());
                    domains.add(Uri.parse(site.getMobileUrl()).getHost());
                }
            }
            // The host must match exactly, so a subdomain not listed in the config is not
            // resolvable; an unparseable URL or any other exception is logged and gives false.
            final String host = Uri.parse(url).getHost();
            boolean result = domains.contains(host);
            App.log().debug(this, "resolvable: %s %s", result, url);

            return result;
        } catch (Throwable t){
            App.log().error(this, t);
        }

        return false;
    }

    /**
     * Builds app-scheme links, for example article("123") gives the scheme followed by
     * "article/123".
     */
    public static class AppUrls {
        private static String scheme = "news24-app://";

        public static String article(String id) {
            return scheme + "article/" + id;
        }

        public static String category(String path) {
            return scheme + "category/" + path;
        }
    }
}
