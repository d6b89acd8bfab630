/*
 * Serves as the app-wide entry point to the content services. Subclasses supply the platform parts
 * (service URL and credentials, JSON mapper, cache, event bus, background threads, sections), and
 * this class builds the Retrofit clients and the cms-package services on them. The instance is
 * stored statically by setInstance and read by instance(), which every static facade method except
 * stripHtml calls, so setInstance must run before they are used. Service objects are created
 * lazily once per instance, and REST clients are cached per base URL and interface, both under the
 * instance's lock.
 */
package com.miritix.cms;

import app.Callback;
import app.EventBus;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.miritix.rest.Cache;
import com.miritix.rest.support.JacksonConverter;
import com.miritix.services.Article;
import com.miritix.services.EntityList;
import com.miritix.services.VoteResult;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.UrlConnectionClient;

/**
 * The content services: the REST clients under the service URL, the services built on them and
 * the platform parts they need (JSON mapper, cache, events, threads). The app sets the one
 * instance with setInstance.
 */
public abstract class Cms {

    private static Cms instance;

    private ArticleService articleService;
    private ComponentService componentService;
    private AWSPushService awsPushService;
    private VoteService voteService;
    /**
     * REST clients built by svc, keyed by base URL, "#" and the interface's class name.
     */
    private final Map<String, Object> services = new HashMap<String, Object>();

    public static Cms instance() {
        return instance;
    }

    public static void setInstance(Cms cms) {
        instance = cms;
    }

    // region platform

    public abstract boolean isDebug();

    public abstract String getSvcUrl();

    public abstract String getServiceUsername();

    public abstract String getServicePassword();

    public abstract String getAppVersionName();

    public abstract ObjectMapper getJsonMapper();

    public abstract String getSiteName();

    public abstract String getSearchSiteFilter();

    public abstract boolean isOnline();

    public abstract String stripHtmlTags(String input);

    public abstract EventBus events();

    public abstract void runOnBackgroundThread(Runnable runnable);

    public abstract Cache getServiceCache();

    public abstract CmsSection section(String key);

    // endregion

    // region services

    public synchronized ArticleService articleService() {
        // Created on the first call and reused afterwards; the method is synchronized, so
        // concurrent first calls still share one object, and the three getters below follow the
        // same pattern.
        if (articleService == null) {
            articleService = new ArticleService(this);
        }
        return articleService;
    }

    public synchronized ComponentService componentService() {
        if (componentService == null) {
            componentService = new ComponentService(this);
        }
        return componentService;
    }

    public synchronized AWSPushService awsPushService() {
        if (awsPushService == null) {
            awsPushService = new AWSPushService(this);
        }
        return awsPushService;
    }

    public synchronized VoteService voteService() {
        if (voteService == null) {
            voteService = new VoteService(this);
        }
        return voteService;
    }

    /**
     * The headers every service request carries: the app's name, version and key.
     */
    public Map<String, String> getDefaultRestHeaders() {
        // A fresh map on each call, filled from the abstract getters at that moment, so a caller
        // may change it without touching later requests.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("App-Name", getServiceUsername());
        headers.put("App-Version", getAppVersionName());
        headers.put("Validation-Key", getServicePassword());
        return headers;
    }

    /**
     * The REST client of the interface at path under the service URL (e.g. "Articles.svc").
     */
    public <T> T svc(String path, Class<T> service) {
        return svc(service, join(getSvcUrl(), path));
    }

    /**
     * The REST client of the interface at the given base URL; one client per URL and interface.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T svc(Class<T> service, String baseUrl) {
        // A different base URL for the same interface gives a separate key and so a separate
        // client.
        String key = baseUrl + "#" + service.getName();
        Object svc = services.get(key);
        if (svc == null) {
            RestAdapter adapter = new RestAdapter.Builder()
                    .setEndpoint(baseUrl)
                    .setClient(new GzippedClient(new UrlConnectionClient()))
                    .setConverter(new JacksonConverter(getJsonMapper()))
                    .setRequestInterceptor(new RequestInterceptor() {
                        @Override
                        public void intercept(RequestFacade request) {
                            // The headers are rebuilt for every request, so new values from the
                            // getters reach clients that are already cached.
                            for (Map.Entry<String, String> h : getDefaultRestHeaders().entrySet()) {
                                request.addHeader(h.getKey(), h.getValue());
                            }
                        }
                    })
                    .setLogLevel(isDebug() ? RestAdapter.LogLevel.BASIC : RestAdapter.LogLevel.NONE)
                    .build();
            // The converter, client and log level are fixed when the client is built; a cached
            // client keeps the debug setting it was created with.
            svc = adapter.create(service);
            services.put(key, svc);
        }
        return (T) svc;
    }

    private static String join(String base, String path) {
        // A null or empty path returns the base unchanged; otherwise a doubled slash is dropped, a
        // missing one added, e.g. "a" + "b" gives "a/b", "a/" + "/b" gives "a/b".
        if (path == null || path.length() == 0) {
            return base;
        }
        if (base.endsWith("/") && path.startsWith("/")) {
            return base + path.substring(1);
        }
        if (!base.endsWith("/") && !path.startsWith("/")) {
            return base + "/" + path;
        }
        return base + path;
    }

    // endregion

    // region static facade

    public static void getArticles(CategoryType type, String url, int page, int pageSize, boolean cacheOnly,
                                   Callback<EntityList<Article>> callback) {
        instance().articleService().getArticles(type, url, page, pageSize, cacheOnly, callback);
    }

    public static void getArticle(String articleId, Callback<Article> callback) {
        instance().articleService().getArticle(articleId, callback);
    }

    public static void getVoteOptions(String articleId, Callback<VoteResult> callback) {
        instance().voteService().getVoteOptions(articleId, callback);
    }

    /**
     * Reads the featured ad JSON at the URL in the background.
     */
    public static void getFeaturedAd(final String url, final Callback<CmsFeaturedAd> callback) {
        final Cms cms = instance();
        // The whole fetch runs off the calling thread, and the callback is invoked on that
        // background thread for both the result and errors.
        cms.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    InputStream in = connection.getInputStream();
                    try {
                        callback.onResult(cms.getJsonMapper().readValue(in, CmsFeaturedAd.class));
                    } finally {
                        // Closed whether parsing succeeds or throws.
                        in.close();
                    }
                } catch (Exception e) {
                    // Any failure lands here: a bad URL, a failed connection, an HTTP error status
                    // (getInputStream throws on it) or unreadable JSON; an exception thrown by
                    // onResult itself is also passed to onError.
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * The kind of article: meta articles (type 3) point to another article, 6 is a poll, 7 a
     * recipe, 20 and 21 are
     * galleries and videos, an article with a sport type and match id ("st", "mid") follows a
     * live match.
     */
    public static CmsType getArticleType(Article article) {
        // A null article or null type counts as a plain article, even when its properties name a
        // match.
        if (article == null || article.getType() == null) {
            return CmsType.ARTICLE;
        }
        Map<String, String> props = article.getExtendedProperties();
        // The live-match check runs before the type switch, so an article of any type, e.g. a poll
        // of type 6, with both "st" and "mid" properties is a LIVE_MATCH.
        if (props != null && props.containsKey("st") && props.containsKey("mid")) {
            return CmsType.LIVE_MATCH;
        }
        switch (article.getType()) {
            case 3:
                return CmsType.META;
            case 6:
                return CmsType.POLL;
            case 7:
                return CmsType.RECIPE;
            case 20:
                return CmsType.GALLERY;
            case 21:
                return CmsType.VIDEO;
            // Type 22 is LIVEUPDATE; any number not listed, e.g. 1, falls to a plain ARTICLE.
            case 22:
                return CmsType.LIVEUPDATE;
            default:
                return CmsType.ARTICLE;
        }
    }

    public static String stripHtml(String html) {
        // Null gives an empty string without reaching the platform's stripHtmlTags.
        if (html == null) {
            return "";
        }
        return instance().stripHtmlTags(html);
    }

    // endregion
}
