/*
 * Opens an ArticleWebView for one article, carrying the configured article id and four display
 * toggles into the fragment's arguments. All four toggles are on unless the configuration turns
 * them off. The rebuilt bundle is passed to BaseRoute.route, which adds any fragArgs, stores the
 * bundle as the current args for createView, and updates the title and icon.
 */
package com.miritix.ui.config;

import android.os.Bundle;

import com.miritix.ui.articles.ArticleWebView;
import com.miritix.ui.nav.NavigationController;

public class ArticleRoute extends BaseRoute {

    public static final String ROUTE = "article";
    private String articleId;
    private boolean commentsEnabled = true;
    private boolean shareEnabled = true;
    private boolean relatedEnabled = true;
    private boolean dateStampEnabled = true;

    @Override
    public boolean route(NavigationController nav, String route, Bundle args) throws Exception {
        // The incoming args seed the builder, which then adds the article id and flags.
        // usePageTemplate is always true here and has no configuration property.
        return super.route(nav, route, new ArticleWebView.Builder(args)
                .articleId(articleId)
                .commentsEnabled(isCommentsEnabled())
                .shareEnabled(isShareEnabled())
                .usePageTemplate(true)
                .relatedEnabled(isRelatedEnabled())
                .dateStampEnabled(isDateStampEnabled())
                .bundle());
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    /**
     * Replaces the base default so that createView instantiates ArticleWebView.
     */
    @Override
    public Class<?> getFragmentClass() {
        return ArticleWebView.class;
    }

    public boolean isCommentsEnabled() {
        return commentsEnabled;
    }

    public void setCommentsEnabled(boolean commentsEnabled) {
        this.commentsEnabled = commentsEnabled;
    }

    public boolean isShareEnabled() {
        return shareEnabled;
    }

    public void setShareEnabled(boolean shareEnabled) {
        this.shareEnabled = shareEnabled;
    }

    public boolean isRelatedEnabled() {
        return relatedEnabled;
    }

    public void setRelatedEnabled(boolean relatedEnabled) {
        this.relatedEnabled = relatedEnabled;
    }

    public boolean isDateStampEnabled() {
        return dateStampEnabled;
    }

    public void setDateStampEnabled(boolean dateStampEnabled) {
        this.dateStampEnabled = dateStampEnabled;
    }
}
