/*
 * Loads an article by id from the CMS and shows it through the article template, hiding the
 * loading view when the request finishes. An article whose type and association type both equal 3
 * also has its associated URL resolved, and if that URL is an article, the resolved article is
 * loaded through the same method. Articles opened from a push notification are reported to
 * analytics. Failures are logged and an error page is chosen through LoadErrorScreenUtil on the UI
 * thread. Gallery articles and embedded image sets open in a FragmentViewActivity that hosts
 * GalleryView.
 */
package com.miritix.ui.articles;

import android.os.Bundle;
import android.view.View;

import com.miritix.Ui;
import com.miritix.app.App;
import com.miritix.cms.ArticleUtils;
import com.miritix.cms.Cms;
import com.miritix.services.Article;
import com.miritix.ui.Analytics;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.GalleryView;
import com.taldato.articletemplates.GalleryImage;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import tfr.ResolveResponse;
import tfr.UrlResolverService;

public class NetwerkArticleTemplateView extends ArticleTemplateView {

    @Override
    public void loadArticleFromServer(String articleID) {
        // Exceptions thrown while starting the request are logged and not rethrown.
        try {
            Cms.instance().articleService().getArticle(articleID, new Ui.Callback<Article>(getActivity()) {
                @Override
                public void success(Article result) {

                    // The response can arrive after the view is gone; returning here stops any
                    // view access.
                    if(!hasView)
                        return;

                    //Meta-article?
                    if(result.getType() == 3 && result.getMetaArticleAssociationType() == 3) {

                        // The current result is still applied below, so a resolved article may
                        // replace it later when its own request returns.
                        resolveUrl(result.getMetaArticleAssociatedURL());
                    }

                    if (args().isPushNotification()) {
                        // The breadcrumb is split into the site name and the remaining category
                        // path, and both are lowercased for the event.
                        String website = ArticleUtils.getSiteNameFromBreadcrumb(result.getCategoryBreadCrumb()).toLowerCase();
                        String category = ArticleUtils.removeSiteNameFromBreadcrumb(result.getCategoryBreadCrumb()).toLowerCase();

                        Analytics.trackEvent("article_opened_from_push", new Analytics.AnalyticsBuilder()
                                .addTrackingParam("item_id", result.getArticleId())
                                .addTrackingParam("item_brand", website)
                                .addTrackingParam("item_category", category)
                                .bundle());
                    }

                    // The article is stored before the template is applied, and the loading view
                    // is hidden only after both steps.
                    setArticle(result);
                    applyTemplate(result);
                    loadingView.setVisibility(View.GONE);
                }

                @Override
                public void failure(final Throwable error) {

                    // The error is logged even when the view no longer exists.
                    App.log().error(NetwerkArticleTemplateView.this, error);

                    if(!hasView)
                        return;

                    loadingView.setVisibility(View.GONE);

                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            LoadErrorScreenUtil.loadErrorMessage(error);
                        }
                    };
                    // The error page is chosen on the UI thread, because the page listener may
                    // update views.
                    NetwerkArticleTemplateView.this.getActivity().runOnUiThread(r);
                }
            });
        } catch (Exception e) {
            App.log().error(this, e);
        }
    }

    private void resolveUrl(String url) {
        App.log().debug(this, "resolving %s", url);

        Cms.instance().svc("", UrlResolverService.class).ResolveUrl(url, new Callback<ResolveResponse>() {
            @Override
            public void success(ResolveResponse resolveResponse, Response response) {

                // Only an article type leads to a new load with the resolved id; any other type is
                // only logged.
                if("article".equals(resolveResponse.getType())) {
                    loadArticleFromServer(resolveResponse.getArticleId());
                }
                else
                    App.log().error(this, "Could not resolve meta article associated url");
            }

            @Override
            public void failure(RetrofitError error) {
                App.log().error(this, error);
            }
        });
    }

    @Override
    public void openGalleryArticle(Article article) {
        try {

            // The gallery arguments are built from the article passed in.
            Bundle args = new GalleryView.Builder().setArticle(article).bundle();

            new FragmentViewActivity.Builder()
                    .setTitle(article.getTitle())
                    .setFragmentClass(GalleryView.class)
                    .setArgs(args)
                    .start(getActivity());
        }
        catch (Exception e) {
            App.log().error(this, e);
        }
    }

    @Override
    public void openEmbeddedGallery(List<GalleryImage> images) {
        try {

            GalleryView.Builder builder = new GalleryView.Builder();
            // Uses the article currently shown together with the given images, and its title
            // becomes the screen title.
            builder.setArticle(article);
            builder.setImages(images);

            new FragmentViewActivity.Builder()
                    .setTitle(article.getTitle())
                    .setFragmentClass(GalleryView.class)
                    .setArgs(builder.bundle())
                    .start(getActivity());
        }
        catch (Exception e) {
            App.log().error(this, e);
        }
    }

    /**
     * Competition articles are not opened by this view.
     */
    @Override
    public void openCompetitionArticle(Article article) {
    }

}
