package com.taldato.articletemplates;

import app.Callback;

import com.miritix.services.Article;

import java.util.Map;

/**
 * Turns an article into the HTML page (or redirect) that the article web view shows.
 */
public interface TemplateManager {

    void setShowImages(boolean showImages);

    boolean isShowImages();

    /**
     * The page comes back through cb as HTML or a redirect; vars are extra values for the
     * template.
     */
    void getHtmlForArticle(Article article, Callback<TemplateResult> cb, Map<String, Object> vars);

    void getHtmlForDisqusComments(Callback<TemplateResult> callback, Map<String, Object> vars);

    boolean isCacheTemplates();

    void setCacheTemplates(boolean cacheTemplates);
}
