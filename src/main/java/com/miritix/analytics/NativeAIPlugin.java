/*
 * Feeds article listing and reading events into the NativeAI library. When its app lifecycle
 * starts, it fetches the NativeAI instance, copies site-to-key zone ids from the CMS config into a
 * case-insensitive map, and subscribes to event-bus events. Category selection events choose the
 * API key by site name, "inViewport"/"outViewport" events start and end display tracking of
 * listing cells, and article view/close events start and end read tracking. Tracking calls are
 * skipped while the NativeAI API key is empty. A set of tracked URLs pairs each cell's start with
 * its end.
 */
package com.miritix.analytics;

import app.EventBus;
import app.StringUtils;
import app.lifecycle.SimpleLifecycle;
import app.lifecycle.UiLifecycle;
import app.lifecycle.UiLifecycleController;

import com.miritix.app.App;
import com.miritix.app.SimplePlugin;
import com.miritix.cms.CmsCategory;
import com.miritix.cms.CmsEvents;
import com.miritix.services.Article;
import com.miritix.ui.CmsApp;
import com.miritix.ui.articles.ArticleTemplateView;
import com.torberel.nativeai.NativeAI;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class NativeAIPlugin extends SimplePlugin {

    private static final String TAG = "NativeAIPlugin";
    private NativeAI nativeAI;
    /**
     * Last fallback name for getNativeAiKey; static, so setDefaultSiteName changes it for every
     * instance.
     */
    private static String defaultSiteName = "news24";

    public static void setDefaultSiteName(String defaultSiteName) {
        NativeAIPlugin.defaultSiteName = defaultSiteName;
    }

    /**
     * URLs whose display has started and not yet ended; repeated appear events and disappear
     * events for cells never started are ignored through it.
     */
    private Set<URL> trackedArticles = new HashSet<>();

    /**
     * Site name to NativeAI key, filled in onStart through toTreeMap so lookups ignore case.
     */
    Map<String, String> zoneIDs;

    /**
     * Key and site last applied to NativeAI; empty until setCurrentNativeAiKey first succeeds, and
     * used to skip setting the same key again.
     */
    private String currentNativeAiKey = "";
    private String currentActiveSite = "";

    private int cellAppearCount = 0;
    private int cellDisappearCount = 0;

    @Override
    public UiLifecycle activityLifecycle() {
        return activityLifecycle;
    }

    @Override
    public UiLifecycle appLifecycle() {
        return appLifecycle;
    }

    /**
     * Starts display once per URL: a URL already in trackedArticles returns at once. With an empty
     * API key nothing is recorded, so the same URL is tried again after a key is set. Needs
     * nativeAI, which onStart sets.
     */
    public void onCellAppearing(URL articleUrl) {

        if (trackedArticles.contains(articleUrl)) {
            return;
        }
        if (StringUtils.isNotEmpty(nativeAI.getApiKey())) {
            cellAppearCount++;
            trackedArticles.add(articleUrl);
            nativeAI.startDisplay(articleUrl);
            App.log().debug(TAG, String.format("nativeai Track article listing START. Site - %s [%s] - %s", currentActiveSite, currentNativeAiKey, articleUrl));
            App.log().debug(TAG, "Cell appear count " + cellAppearCount);
        }
    }

    /**
     * Ends display only for URLs started by onCellAppearing; removing the URL lets a later appear
     * start it again. With an empty key the URL stays in the set.
     */
    public void onCellDisappearing(URL articleUrl) {
        if (trackedArticles.contains(articleUrl)) {
            if (StringUtils.isNotEmpty(nativeAI.getApiKey())) {
                cellDisappearCount++;
                trackedArticles.remove(articleUrl);
                nativeAI.endDisplay(articleUrl);
                App.log().debug(TAG, String.format("nativeai Track article listing END. Site - %s [%s] - %s", currentActiveSite, currentNativeAiKey, articleUrl));
                App.log().debug(TAG, "Cell disappear count " + cellDisappearCount);
            }
        }
    }

    private void onScreenAppearing(URL articleUrl) {

        if (StringUtils.isNotEmpty(nativeAI.getApiKey())) {

            App.log().debug(TAG, String.format("NativeAI read calc Article Reading Start. Site - %s [%s] - %s", currentActiveSite, currentNativeAiKey, articleUrl));
            nativeAI.startRead(articleUrl);
        }
    }

    /**
     * The read percentage is whatever was last stored under ARTICLE_PERCENTAGE, 0 if nothing was,
     * not a value taken from this article.
     */
    private void onScreenDisappearing(URL articleUrl) {

        if (StringUtils.isNotEmpty(nativeAI.getApiKey())) {

            float scrollPercentage = App.prefs().get(ArticleTemplateView.ARTICLE_PERCENTAGE, 0f);

            App.log().debug(TAG, String.format("NativeAI read calc Article Reading End Percentage=%s Site - %s [%s] - %s", scrollPercentage, currentActiveSite, currentNativeAiKey, articleUrl));
            nativeAI.endRead(articleUrl, scrollPercentage);

        }
    }

    public synchronized void setCurrentNativeAiKey(CmsCategory category) {

        // Returns early only when the shared category and the new one are both non-null, their
        // sections have the same id, a key is already set and the category ids match; a different
        // category in the same section goes on to recompute the key.
        if (NativeAiTrackingUtil.category != null && category != null && category.getSection() != null && NativeAiTrackingUtil.category.getSection() != null && NativeAiTrackingUtil.category.getSection().getId().equals(category.getSection().getId()) && !StringUtils.isEmpty(currentNativeAiKey)) {
            if (NativeAiTrackingUtil.category.getId().equals(category.getId())) {
                return;
            }
        }

        NativeAiTrackingUtil.category = category;
        String siteName = "";
        String category24 = "";
        if (category != null && category.getSection() != null) {
            siteName = category.getSection().getName();
        }
        // Takes the url part before the first slash: url "sport/rugby" with section name "sport24"
        // gives "sport", which the next check widens to "sport24".
        if (category != null && (StringUtils.isNotEmpty(category.getUrl()) && category.getUrl().contains("/"))) {
            category24 = category.getUrl().substring(0, category.getUrl().indexOf("/"));
        }
        // Case-sensitive; also contains("") is true, so with no slash in the url the section name
        // is used outright.
        if (siteName.contains(category24)) {
            category24 = siteName;
        }
        String nativeAiKey = getNativeAiKey(category24);

        // Calls setApiKey only when the key differs, ignoring case; on failure the old key and
        // site stay and only an error is logged.
        if (StringUtils.isEmpty(currentNativeAiKey) || !currentNativeAiKey.equalsIgnoreCase(nativeAiKey)) {
            try {
                nativeAI.setApiKey(nativeAiKey);
                currentNativeAiKey = nativeAiKey;
                currentActiveSite = category24;
            } catch (Exception e) {
                App.log().error("NativeAI", "Failed to set nativeAi api key.");
            }
        }
    }

    /**
     * Tries the site name, then the name with "24" appended when it has none, then
     * defaultSiteName: "sport" tries "sport", "sport24", then the default. The result is null when
     * even the default has no entry.
     */
    private String getNativeAiKey(String siteName) {

        String nativeAiKey = "";

        if (StringUtils.isNotEmpty(siteName)) {
            nativeAiKey = zoneIDs.get(siteName);

            if (StringUtils.isEmpty(nativeAiKey)) {
                if (!siteName.contains("24"))
                    nativeAiKey = zoneIDs.get(siteName + "24");
            }
        }

        if (StringUtils.isEmpty(nativeAiKey)) {
            nativeAiKey = zoneIDs.get(defaultSiteName);
        }
        return nativeAiKey;
    }

    /**
     * The CASE_INSENSITIVE_ORDER comparator makes "Sport24" and "sport24" one key; if the config
     * has both, the value put later wins.
     */
    private Map<String, String> toTreeMap(Map<String, String> map) {
        final Map<String, String> treeMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        treeMap.putAll(map);

        return treeMap;
    }

    /**
     * The URL is built before the id is saved, so an unparsable URL ends the call with nothing
     * stored or tracked; both branches store the id under CURRENT_ARTICLE_ID.
     */
    private void trackArticle(Object article, boolean appearing) {
        if (article instanceof Article) {
            try {
                if (appearing) {
                    URL articleURl = new URL(((Article) article).getArticleURL());
                    App.prefs().set(ArticleTemplateView.CURRENT_ARTICLE_ID, ((Article) article).getArticleId());
                    App.log().debug(TAG, "Appearing " + ((Article) article).getArticleURL());

                    onScreenAppearing(articleURl);
                } else {
                    URL articleURl = new URL(((Article) article).getArticleURL());
                    App.prefs().set(ArticleTemplateView.CURRENT_ARTICLE_ID, ((Article) article).getArticleId());
                    App.log().debug(TAG, "DisAppearing " + ((Article) article).getArticleURL());

                    onScreenDisappearing(articleURl);
                }
            } catch (MalformedURLException e) {
                e.getMessage();
            }
        }
    }

    private UiLifecycle activityLifecycle = new SimpleLifecycle() {
        @Override
        public void onStart(UiLifecycleController controller) {
            super.onStart(controller);
        }

        @Override
        public void onPause(UiLifecycleController controller) {
            super.onPause(controller);
            App.log().debug("NativeAI", "Activity onPause");
        }
    };

    private UiLifecycle appLifecycle = new SimpleLifecycle() {
        @Override
        public void onResume(UiLifecycleController controller) {
            super.onResume(controller);
        }

        @Override
        public void onPause(UiLifecycleController controller) {
            super.onPause(controller);
        }

        // nativeAI and zoneIDs are first set here, so every tracking method depends on this having
        // run.
        @Override
        public void onStart(UiLifecycleController controller) {
            super.onStart(controller);

            nativeAI = NativeAI.getInstance(App.instance());
            zoneIDs = toTreeMap(CmsApp.config().getNativeAI());

            App.events().on(CmsEvents.Article.View, new EventBus.Listener() {
                @Override
                public void onEvent(String event, Object value) {
                    trackArticle(value, true);
                }
            });

            App.events().on(CmsEvents.Article.Close, new EventBus.Listener() {
                @Override
                public void onEvent(String event, Object value) {
                    trackArticle(value, false);
                }
            });

            App.events().on(NativeAiTrackingUtil.nativeAiCategorySelect, new EventBus.Listener() {
                @Override
                public void onEvent(String event, Object value) {
                    if (value instanceof CmsCategory) {
                        CmsCategory category = (CmsCategory) value;
                        NativeAIPlugin.this.setCurrentNativeAiKey(category);
                    }
                }
            });

            // Values that are not an Article, or whose URL does not parse, are ignored.
            App.events().on("inViewport", new EventBus.Listener() {
                @Override
                public void onEvent(String event, Object value) {
                    if (value instanceof Article) {
                        try {
                            Article article = (Article) value;
                            URL trackerUrl = new URL(article.getArticleURL());
                            NativeAIPlugin.this.onCellAppearing(trackerUrl);
                        } catch (MalformedURLException e) {
                            e.getMessage();
                        }
                    }
                }
            });

            App.events().on("outViewport", new EventBus.Listener() {
                @Override
                public void onEvent(String event, Object value) {
                    if (value instanceof Article) {
                        try {
                            Article article = (Article) value;
                            URL trackerUrl = new URL(article.getArticleURL());
                            NativeAIPlugin.this.onCellDisappearing(trackerUrl);
                        } catch (MalformedURLException e) {
                            e.getMessage();
                        }
                    }
                }
            });
        }
    };
}
