/*
 * Holds one Mustache-based TemplateManager in a static field and forwards the image flag and
 * article rendering to it, so every caller shares its settings.
 */
package com.taldato.articletemplates;

import app.Callback;

import com.miritix.services.Article;
import com.taldato.articletemplates.mustache.MustacheTemplateManager;

import java.util.Map;

/**
 * The app's one template manager: article views render through it.
 */
public class ArticleTemplateManager {

    /**
     * Created when the class loads and never replaced here, so instance() returns the same object
     * each time.
     */
    private static TemplateManager manager = new MustacheTemplateManager();

    public static TemplateManager instance() {
        return manager;
    }

    public static void setShowImages(boolean showImages) {
        manager.setShowImages(showImages);
    }

    public static void getHtmlForArticle(Article article, Callback<TemplateResult> cb, Map<String, Object> vars) {
        manager.getHtmlForArticle(article, cb, vars);
    }
}
