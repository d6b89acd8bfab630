/*
 * An abstract fragment that shows one article in an embedded WebView. On start it takes the
 * article from its arguments, or asks a subclass to fetch it by id. It renders the article to HTML
 * off the UI thread through ArticleTemplateManager, then loads either that HTML or a redirect URL.
 * The inner WebClient tracks page loading and sends link taps to native handlers, the external
 * browser or the base client. The inner WebChrome swaps the WebView for full-screen custom views
 * and passes new windows to a TempBrowser fragment over the event bus, keyed by a random request
 * id. SyncCb lets a thread block until an asynchronous callback has run.
 */
package com.miritix.ui.articles;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.Callback;
import app.EventBus;
import app.StringUtils;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.ThreadPoolManager;
import com.miritix.Ui;
import com.miritix.analytics.CxensePlugin;
import com.miritix.app.Activity;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.cms.ArticleUtils;
import com.miritix.cms.Cms;
import com.miritix.cms.CmsCategory;
import com.miritix.cms.CmsSection;
import com.miritix.cms.CmsUtil;
import com.miritix.cms.CompetitionUtil;
import com.miritix.cms.OovvuuUtils;
import com.miritix.services.AdSettings;
import com.miritix.services.Article;
import com.miritix.ui.Analytics;
import com.miritix.ui.CmsApp;
import com.miritix.ui.ColorUtil;
import com.miritix.ui.CustomWebView;
import com.miritix.ui.FirebaseUtils;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.R;
import com.miritix.ui.WebBrowser;
import com.miritix.ui.WebViewUrlUtils;
import com.miritix.web.WebViewLifecycleAdapter;
import com.cxense.insight.CxenseInsight;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.builders.Actions;
import com.taldato.articletemplates.ArticleTemplateManager;
import com.taldato.articletemplates.GalleryImage;
import com.taldato.articletemplates.TemplateResult;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

@Layout(name = "article_webview")
public abstract class ArticleTemplateView extends Fragment implements LoadErrorScreenUtil.LoadWebUrlListener {

    /**
     * Key under which populateTemplateArgs stores the category name in the template argument map.
     */
    public static final String ArticleArgsCategoryName = "categoryName";
    /**
     * Key under which populateTemplateArgs stores the header colour string in the template
     * argument map.
     */
    public static final String ArticleArgsCategoryColour = "categoryColour";
    private static String TAG = "ArticleTemplateView";
    /**
     * Mirrors the last value passed to setUserVisibleHint, so it is true while this page is the
     * one shown in the pager.
     */
    protected boolean isCurrentViewPagerArticle;
    /**
     * String.valueOf on a Class yields "class " plus the qualified name, so the event name is that
     * text followed by ".request_transfer".
     */
    public static String EVENT_REQUEST_TRANSFER = String.valueOf(ArticleTemplateView.class) + ".request_transfer";
    /**
     * Names the event that WebChrome's transfer listener fires and TempBrowser listens for once a
     * new window's WebView has been handed over.
     */
    public static String EVENT_TRANSFER_COMPLETED(String requestId) {
        return String.valueOf(ArticleTemplateView.class) + ".transfer_completed";
    }

    /**
     * Combined with the package name and one of the suffixes below, e.g. "/data/data/" + package +
     * "/webcache/" for the app cache path.
     */
    public static final String DATA_PREFIX = "/data/data/";
    public static final String DATABASE_SUFFIX = "/databases/";
    public static final String WEBCACHE_SUFFIX = "/webcache/";
    public static String ARTICLE_PERCENTAGE = "articlePercentage";
    public static String CURRENT_ARTICLE_ID = "currentArticleId";
    /**
     * Static, overwritten by each instance in afterViewCreated with its activity; showErrorScreen
     * relies on it so static code such as ResourceCb can reach a UI thread.
     */
    public static FragmentActivity fragmentActivity;
    /**
     * Debug-only page-load totals shared by all instances; onPageFinished adds to them and logs
     * their average.
     */
    static long totalArticles, totalTime;
    /**
     * True from afterViewCreated until onDestroyView; the template callbacks test it and drop
     * results that arrive after the view is gone.
     */
    protected boolean hasView = false;
    @InjectView(name = "bottomAd")
    protected View bottomAd;
    protected Article article;
    protected View customView;
    protected boolean isExternalUrlArticle;
    @InjectView(name = "customViewContainer")
    protected ViewGroup customViewContainer;
    @InjectView(name = "loading")
    protected View loadingView;
    /**
     * Set when the template callback sends "view_item" while visible, so setUserVisibleHint does
     * not send it again.
     */
    private boolean wasTrackedInFirebase;
    @InjectView(name = "webview")
    private CustomWebView webView;
    private WebClient webClient;
    private WebChrome webChrome;
    /**
     * Guards loadArticle so the article is rendered at most once per instance, although onStart
     * runs on every start.
     */
    boolean loaded = false;
    /**
     * Null until addExtraTemplateVariable first runs; populateTemplateArgs checks for null before
     * copying entries.
     */
    private HashMap<String, Object> extraTemplateVariables;
    /**
     * Set by onResume when the fragment resumes while hidden; setUserVisibleHint reads and clears
     * it when the page becomes visible.
     */
    private boolean didAttachOffScreen = false;

    /**
     * Posts the error screen to the stored activity's UI thread; it returns without doing anything
     * if no fragment view has been created yet, because fragmentActivity is then null.
     */
    public static void showErrorScreen(Throwable error) {
        if (fragmentActivity == null)
            return;

        Runnable job = () -> LoadErrorScreenUtil.loadErrorMessage(error);
        fragmentActivity.runOnUiThread(job);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the menu is built for this fragment and onOptionsItemSelected receives item
        // events.
        setHasOptionsMenu(true);
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void afterViewCreated(View view) {
        super.afterViewCreated(view);
        // Stored in the static field so showErrorScreen can run on this activity's UI thread.
        fragmentActivity = getActivity();
        hasView = true;

        // From Lollipop on, WebView rejects third-party cookies by default, so they are turned on
        // for this WebView only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // Registers this fragment so LoadErrorScreenUtil can call loadUrl on it.
        LoadErrorScreenUtil.setLoadWebUrlListener(this);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(false);
        // Together with the next line, this makes window.open and new-window links reach
        // WebChrome.onCreateWindow instead of loading in place.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 1024 * 1024 * 10 = 10,485,760 bytes, i.e. a 10 MB app cache.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 10L);
        webSettings.setAppCachePath(DATA_PREFIX + webView.getContext().getPackageName() + WEBCACHE_SUFFIX);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // Below KitKat the database path must be given explicitly; later versions manage the
        // location themselves.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webSettings.setDatabasePath(DATA_PREFIX + webView.getContext().getPackageName() + DATABASE_SUFFIX);
        }

        // Only when the config does not mark the device as a phone does the page get a wide
        // viewport.
        if (!CmsApp.config().isPhone())
            webSettings.setUseWideViewPort(true);

        // These file-access settings exist only from Jelly Bean on, so older devices keep the
        // defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setAllowFileAccessFromFileURLs(true);
        }

        // The stored preference string is parsed with Enum.valueOf, which throws if it is not a
        // constant name. From ICE_CREAM_SANDWICH on, the enum's value is used as a text zoom
        // percentage; older devices map each listed constant to one of the three coarse TextSize
        // steps.
        CollectionSettings.ArticleFontSize valueOf = CollectionSettings.ArticleFontSize.valueOf(CollectionSettings.articleFontSize());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            webSettings.setTextZoom(valueOf.getValue());
        } else {
            switch (valueOf) {
                case Smaller:
                    webSettings.setTextSize(WebSettings.TextSize.SMALLER);
                    break;
                case Normal:
                    webSettings.setTextSize(WebSettings.TextSize.NORMAL);
                    break;
                case Larger:
                    webSettings.setTextSize(WebSettings.TextSize.LARGER);
                    break;
            }

        }
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // The clients are also kept in fields, so hideCustomView, clearCustomViewIfPresent and
        // applyTemplate can reach them later.
        webView.setWebChromeClient(webChrome = new WebChrome());
        webView.setWebViewClient(webClient = new WebClient());
        // When the user has turned images off, the client is told to block them.
        webClient.setBlockImages(!CollectionSettings.showImages());
        // Sends long presses to the overridable hook; the default false lets the WebView handle
        // them itself.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return ArticleTemplateView.this.onWebViewLongClick(v);
            }
        });

        // Connects the WebView to this fragment's lifecycle through the adapter, which is given
        // the WebView.
        addLifecycleListener(new WebViewLifecycleAdapter(webView));
        // Exposes the @JavascriptInterface methods (retry, goToHome, onVideoPlayerStateChange) to
        // page scripts as the global AppBridge object.
        webView.addJavascriptInterface(this, "AppBridge");

    }

    /**
     * Subclass hook for long presses on the WebView; return true to consume the event.
     */
    protected boolean onWebViewLongClick(View v) {
        return false;
    }

    public WebView getWebView() {
        return webView;
    }

    public WebClient getWebClient() {
        return webClient;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Settings are reloaded on every start, but loadArticle returns at once after the first
        // load, so later starts only refresh settings.
        CollectionSettings.init();
        loadArticle();
    }

    @Override
    public void onStop() {


        // Leaves full-screen video first, so the action bar and orientation are restored before
        // the fragment stops.
        if (inCustomView()) {
            hideCustomView();
        }

        // Ends the user action that applyTemplate starts; the Action is rebuilt from the same
        // title and URL so that start and end match.
        if (article != null &&
                StringUtils.isNotEmpty(article.getTitle()) &&
                StringUtils.isNotEmpty(article.getArticleURL())) {
            FirebaseUserActions.getInstance().end(getArticleViewAction());
        }

        super.onStop();
    }

    /**
     * Builds a view action from the article's title and URL; the caller must have checked that the
     * article is non-null.
     */
    private Action getArticleViewAction() {
        return Actions.newView(article.getTitle(), article.getArticleURL());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The pager calls this when the page becomes the current one or stops being it.
        super.setUserVisibleHint(isVisibleToUser);

        isCurrentViewPagerArticle = isVisibleToUser;
        App.log().debug(getClass(), "Visible");

        if (isVisibleToUser) {

            if (webView != null) {
                webView.setScrollPercentage();
            }

            // Sends "view_item" on becoming visible, unless the template callback already sent it
            // or the article is not loaded yet. The brand is the breadcrumb's site name and the
            // category is the breadcrumb without it, both lower-cased.
            if (!wasTrackedInFirebase && article != null) {
                Analytics.trackEvent("view_item", new Analytics.AnalyticsBuilder()
                        .addTrackingParam("item_url", article.getArticleURL())
                        .addTrackingParam("item_full_url", article.getArticleURL())
                        .addTrackingParam("item_title", article.getTitle())
                        .addTrackingParam("item_full_title", article.getTitle())
                        .addTrackingParam("item_breadcrumb", article.getCategoryBreadCrumb())
                        .addTrackingParam("item_byline", article.getAuthor())
                        .addTrackingParam("item_accreditation", article.getSource())
                        .addTrackingParam("item_id", article.getArticleId())
                        .addTrackingParam("item_brand", ArticleUtils.getSiteNameFromBreadcrumb(article.getCategoryBreadCrumb()).toLowerCase())
                        .addTrackingParam("item_category", ArticleUtils.removeSiteNameFromBreadcrumb(article.getCategoryBreadCrumb()).toLowerCase())
                        .bundle());
            }
        }

        // When the page was resumed off-screen and the pager holds a saved percentage for this
        // article id, the percentage is copied into ArticleViewPager.PERCENTAGE_READ. Clearing the
        // flag makes this happen once per off-screen resume.
        if (isVisibleToUser && didAttachOffScreen
                & ArticleViewPager.PERCENTAGES_READ != null
                && ArticleViewPager.PERCENTAGES_READ.get(article.getArticleId()) != null) {
            webView.setScrollPercentage();
            ArticleViewPager.PERCENTAGE_READ = ArticleViewPager.PERCENTAGES_READ.get(article.getArticleId());
            didAttachOffScreen = false;
        }
    }

    public void onResume() {
        super.onResume();
        // A pager can resume neighbouring pages while they are hidden; this records that case for
        // setUserVisibleHint.
        if (!getUserVisibleHint()) {
            didAttachOffScreen = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * customView is non-null only while WebChrome shows a full-screen view in place of the
     * WebView.
     */
    public boolean inCustomView() {
        return customView != null;
    }

    public void hideCustomView() {
        webChrome.onHideCustomView();
    }

    /**
     * Runs at most once per instance. An article in the arguments is shown directly, after its ad
     * zone is set; an id alone is passed to the subclass to fetch; with neither, nothing is
     * loaded. Exceptions are only logged, and reloadPage is the path that tries again.
     */
    protected void loadArticle() {
        App.log().debug(this, "loadArticle ");
        try {
            // Returns without setting loaded while there is no WebView, so a later onStart can
            // still load.
            if (loaded || webView == null) {
                return;
            }

            // Set before the work starts, so a second call returns early even if this one fails.
            loaded = true;

            article = args().getArticle();
            if (article == null && StringUtils.isNotEmpty(args().articleId()))
                loadArticleFromServer(args().articleId());

            else if (article != null) {

                AdSettings settings = article.getAdSettings();

                // Uses an empty zone path when the article has no ad settings.
                webClient.setAdZonePath(settings != null ? settings.getDfpZone() : "");

                setArticle(args().getArticle());
                applyTemplate(article);
            }
        } catch (Exception e) {
            App.log().error(this, e);
        }
    }

    /**
     * Subclasses fetch the article by id; loadArticle, reloadPage and
     * WebClient.refreshLiveUpdateArticle call this.
     */
    public abstract void loadArticleFromServer(String articleId);

    @Override
    public void onDestroyView() {

        clearCustomViewIfPresent();
        hasView = false;
        webView.stopLoading();
        webView.clearCache(true);
        webView.onPause();
        webView.removeAllViews();
        webView.destroyDrawingCache();
        webView.destroy();
        webView = null;
        super.onDestroyView();
    }

    /**
     * Tells the WebView that its full-screen view is hidden, without changing the layout as
     * onHideCustomView does.
     */
    private void clearCustomViewIfPresent() {
        if (webChrome == null)
            return;

        WebChromeClient.CustomViewCallback cb = webChrome.getCustomViewCallback();
        if (cb != null) {
            cb.onCustomViewHidden();
        }
    }

    /**
     * Called through LoadErrorScreenUtil's listener; the value is passed straight to
     * WebView.loadUrl and is dropped once the view is destroyed.
     */
    @Override
    public void loadUrl(String htmlContent) {
        if (getWebView() != null) {
            getWebView().loadUrl(htmlContent);
        }
    }

    /**
     * Called by page JavaScript on a thread the WebView owns, not the UI thread; it goes through
     * reloadPage and so always fetches from the server.
     */
    @JavascriptInterface
    public void retry() {
        App.log().debug(this, "reloadPage -js");
        reloadPage();
    }

    /**
     * Because JavaScript interface calls run off the main thread, the back press is posted to the
     * UI thread.
     */
    @JavascriptInterface
    public void goToHome() {

        if (getActivity() != null) {
            Runnable job = () -> {
                getActivity().onBackPressed();
            };
            getActivity().runOnUiThread(job);

            App.log().debug(this, "go back to Home screen -js");
        }
    }

    /**
     * The event name is "video_state_" followed by the state, e.g. state "play" gives
     * "video_state_play".
     */
    @JavascriptInterface
    public void onVideoPlayerStateChange(String state, String perspectivePlayerName) {
        App.log().debug(this, "Firebase Analytics - Video is %s from player %s", state, perspectivePlayerName);
        Analytics.trackEvent(String.format("%s%s", "video_state_", state),
                new Analytics.AnalyticsBuilder()
                        .addTrackingParam("item_id", article.getArticleId())
                        .addTrackingParam("item_brand", ArticleUtils.getSiteNameFromBreadcrumb(article.getCategoryBreadCrumb()).toLowerCase())
                        .addTrackingParam("item_category", ArticleUtils.removeSiteNameFromBreadcrumb(article.getCategoryBreadCrumb()).toLowerCase())
                        .addTrackingParam("player_type", perspectivePlayerName)
                        .bundle());
    }

    /**
     * Entries are copied into every later template map by populateTemplateArgs. They override the
     * competition, category name and colour keys set before the copy, and are overwritten by
     * cxenseSegments, hasVoted, url, cxenseUserId, cxenseWidgetId and referrer, which are set
     * after it.
     */
    protected void addExtraTemplateVariable(String variable, Object result) {
        if (extraTemplateVariables == null) {
            extraTemplateVariables = new HashMap<>();
        }

        extraTemplateVariables.put(variable, result);

    }

    protected HashMap<String, Object> getExtraTemplateVariables() {
        return extraTemplateVariables;
    }

    /**
     * Indexes the article and starts its Firebase view action, then builds template arguments and
     * requests HTML on a pool thread. A REDIRECT result loads its URL and marks the article as
     * external; any other result loads the returned HTML. On failure the loading view is hidden
     * and the error screen shown.
     */
    public void applyTemplate(final Article article) {

        // Indexing and the start action need all three of mobile URL, title and article URL to be
        // non-empty.
        if (article != null && StringUtils.isNotEmpty(article.getMobileURL())
                && StringUtils.isNotEmpty(article.getTitle()) && StringUtils.isNotEmpty(article.getArticleURL())) {
            FirebaseUtils.indexArticle(article.getArticleURL(), article.getMobileURL(),
                    article.getTitle());
            FirebaseUserActions.getInstance().start(getArticleViewAction());
        }

        // Building the arguments and rendering the template stay off the UI thread.
        ThreadPoolManager.exec(new Runnable() {
            @Override
            public void run() {

                // Start time for the debug log; e.g. 1234 ms elapsed is logged as "1.234 s" from
                // total / 1000 = 1 and total % 1000 = 234.
                final long time = System.currentTimeMillis();

                final HashMap<String, Object> t = populateTemplateArgs(article, new HashMap<>());

                ArticleTemplateManager.getHtmlForArticle(article,
                        new Ui.Callback<TemplateResult>(getActivity()) {

                            @Override
                            public void success(TemplateResult templateResult) {

                                // The view may have been destroyed while rendering ran; webView
                                // would then be null.
                                if (!hasView) {
                                    return;
                                }

                                long total = System.currentTimeMillis() - time;


                                App.log().debug(ArticleTemplateView.this,
                                        "Apply template time: %s.%s s  (type: %s)", total / 1000, total % 1000, templateResult.getType().name());
                                // Link routing to the external browser is off while the new load
                                // calls are made and turned on again at the end of this callback.
                                webClient.useBrowserForExternalUrls = false;

                                if (templateResult.getType() == TemplateResult.Type.REDIRECT) {
                                    // Loading about:blank first replaces the previous document
                                    // before the redirect target starts loading.
                                    webView.loadUrl("about:blank");
                                    webView.loadUrl(templateResult.getValue());
                                    isExternalUrlArticle = true;
                                } else {
                                    initialiseOutbrainContent();
                                    // The HTML gets the app's local domain as base URL, so
                                    // relative links and same-origin rules resolve against that
                                    // domain.
                                    webView.loadDataWithBaseURL(
                                            getString(R.string.localAppDomain),
                                            templateResult.getValue(),
                                            "text/html",
                                            "UTF-8", null);
                                }
                                // Tracked only if the page is visible now; the flag stops
                                // setUserVisibleHint from sending the same event.
                                if (getUserVisibleHint()) {
                                    wasTrackedInFirebase = true;
                                    Analytics.trackEvent("view_item",
                                            new Analytics.AnalyticsBuilder()
                                                    .addTrackingParam("item_url", article.getArticleURL())
                                                    .addTrackingParam("item_full_url", article.getArticleURL())
                                                    .addTrackingParam("item_title", article.getTitle())
                                                    .addTrackingParam("item_full_title", article.getTitle())
                                                    .addTrackingParam("item_breadcrumb", article.getCategoryBreadCrumb())
                                                    .addTrackingParam("item_byline", article.getAuthor())
                                                    .addTrackingParam("item_accreditation", article.getSource())
                                                    .addTrackingParam("item_id", article.getArticleId()).bundle());
                                }
                                webClient.useBrowserForExternalUrls = true;
                            }

                            @Override
                            public void failure(Throwable e) {
                                // The error is logged even after the view is gone; only the UI
                                // steps depend on hasView.
                                App.log().error(ArticleTemplateView.this, e);
                                if (!hasView) {
                                    return;
                                }
                                loadingView.setVisibility(View.GONE);
                                showErrorScreen(e);
                            }
                        }, t);

            }
        });
    }

    /**
     * Subclass hook run just before template HTML is loaded; empty here.
     */
    public void initialiseOutbrainContent() {

    }

    /**
     * Fills the template map in this order: competition and other article arguments, category name
     * and colour, extra variables, then Cxense segments, user and widget ids, url, referrer and,
     * for type 6, hasVoted. The colour is the category's section colour, else the first configured
     * section's colour. If ColorUtil judges it light, ColorUtil.getSecondaryColor(category)
     * replaces it.
     */
    protected HashMap<String, Object> populateTemplateArgs(final Article article,
                                                           HashMap<String, Object> t) {
        // The competition helper may return a different map, so its result replaces t.
        t = CompetitionUtil.populateCompetitionArgs(article, t);
        OovvuuUtils.populateOovvuuArgs(article, t);
        CmsCategory category = ArticleUtils.getCategory(article.getCategoryBreadCrumb());

        String headerColor;
        if (category != null
                && category.getSection() != null) {
            headerColor = category.getSection().getColor();
        } else {
            // Relies on the config having at least one section when the category has none.
            headerColor = CmsApp.config().getSections().get(0).getColor();
        }

        if (ColorUtil.isLightColor(headerColor)) {
            headerColor = ColorUtil.getSecondaryColor(category);
        }


        // With a category, its name is upper-cased; without one, the name is taken from the
        // breadcrumb string.
        t.put(ArticleArgsCategoryName, category != null ? category.getName().toUpperCase():ArticleUtils.getCategoryStringFromBc(article.getCategoryBreadCrumb()));
        t.put(ArticleArgsCategoryColour, headerColor);


        if (getExtraTemplateVariables() != null) {
            for (String variable : getExtraTemplateVariables().keySet()) {
                t.put(variable, getExtraTemplateVariables().get(variable));
            }
        }

        List<String> cxenseUserSegments = CxensePlugin.getCxenseUserSegments();
        // Segments are joined with commas, e.g. ["a", "b"] becomes "a,b".
        t.put("cxenseSegments", StringUtils.join(",", cxenseUserSegments));

        App.log().debug(this, "Adding cxense segments to ad request %s", cxenseUserSegments);
        String cxenseUserId = CxenseInsight.getDefaultUserId(getContext());
        String cxenseWidgetId = CxensePlugin.getCxenseRecommendationWidgetIdForSiteId(article.getSiteId());

        String articleURL = article.getArticleURL();
        // hasVoted is true only when the stored preference "vote_" + article id is exactly "true";
        // it defaults to "false".
        if (article.getType() == 6) {
            boolean hasVoted = App.prefs().get("vote_" + getArticle().getArticleId(), "false").equals("true");
            t.put("hasVoted", hasVoted);
        }

        t.put("url", articleURL);
        t.put("cxenseUserId", cxenseUserId);
        t.put("cxenseWidgetId", cxenseWidgetId);
        t.put("referrer", CmsUtil.getSiteName(article));

        App.log().debug(this, "CxenseUserId %s and CxenseWidgetId %s", cxenseUserId, cxenseWidgetId);

        return t;
    }

    /**
     * Entering full screen hides the action bar and switches to landscape when the screen is
     * taller than wide in dp. Leaving it shows the bar again, with user-chosen orientation on
     * tablets and portrait elsewhere. The host must be a FragmentViewActivity, or the cast throws.
     */
    public void showFullScreenVideo(boolean fullscreen) {
        FragmentViewActivity activity = (FragmentViewActivity) getActivity();

        if (activity == null || activity.isFinishing())
            return;

        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar == null)
            return;

        if (fullscreen) {
            actionBar.hide();

            if (activity.getResources().getConfiguration().screenWidthDp <
                    activity.getResources().getConfiguration().screenHeightDp) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

        } else {
            actionBar.show();
            if (CmsApp.isTablet())
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            else
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    /**
     * WebClient.openGallery calls this with the fragment's current article.
     */
    public abstract void openGalleryArticle(Article a);

    /**
     * WebClient.openCompetition calls this with the fragment's current article.
     */
    public abstract void openCompetitionArticle(Article a);

    /**
     * WebClient.openEmbeddedArticleGallery calls this with the images the page supplied.
     */
    public abstract void openEmbeddedGallery(List<GalleryImage> gallery);

    /**
     * Returns the section name, else the category name when there is no section, else "" when
     * there is no category; an exception while reading the section name also gives "".
     */
    public String getActionBarTitle(Article article, CmsCategory category) {
        if (category != null) {
            CmsSection section = category.getSection();
            if (section != null) {
                try {
                    return section.getName();
                } catch (Exception e) {
                    App.log().error(TAG, e);
                    return "";
                }
            } else {
                return category.getName();
            }

        } else {
            return "";
        }
    }

    /**
     * Null means no override; openArticle sets a title text colour only when this is non-null.
     */
    public Integer getActionBarTextColor(Article article, CmsCategory category) {
        return null;
    }

    /**
     * Returns the section colour, or "#ececec" when there is no category or section or reading the
     * colour fails. openArticle passes the result to Color.parseColor, so overrides must return a
     * parseable colour.
     */
    public String getActionBarColor(Article article, CmsCategory category) {
        if (category != null) {
            CmsSection section = category.getSection();
            if (section != null) {
                try {
                    return section.getColor();
                } catch (Exception e) {
                    App.log().error(TAG, e);
                    return "#ececec";
                }
            }
        }

        return "#ececec";

    }

    /**
     * Returns the section's logo name, falling back to "logo" in the same cases as
     * getActionBarColor.
     */
    public String getActionBarLogo(Article article, CmsCategory category) {
        if (category != null) {
            CmsSection section = category.getSection();
            if (section != null) {
                try {
                    return section.getLogo();
                } catch (Exception e) {
                    App.log().error(TAG, e);
                    return "logo";
                }
            }
        }

        return "logo";

    }

    /**
     * Prefers the id argument and falls back to the id of the article argument; with neither it
     * does nothing. It always goes to the server, even when an article was passed in.
     */
    public void reloadPage() {
        App.log().debug(this, "reloadPage ");
        if (StringUtils.isNotEmpty(args().articleId())) {
            loadArticleFromServer(args().articleId());
        } else if (args().getArticle() != null) {
            loadArticleFromServer(args().getArticle().getArticleId());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public Article getArticle() {
        return article;
    }

    /**
     * Needs an attached activity, since getActivity() is dereferenced; the options menu is rebuilt
     * so it reflects the new article.
     */
    public void setArticle(Article article) {
        this.article = article;
        getActivity().supportInvalidateOptionsMenu();
        fireOnShowEvent();
    }

    @Override
    public Class<?> getBuilderClass() {
        return ArticleViewManager.Builder.class;
    }

    @Override
    public ArticleViewManager.Builder args() {
        return (ArticleViewManager.Builder) super.args();
    }

    /**
     * Hook that WebChrome calls on every progress change, so it can run many times per page load.
     */
    public void onWebViewContentRendered() {

    }

    /**
     * Lets a thread block in waitForResponse until onResult or onError has run its Sync hook on
     * another thread. hasExecuted is never reset, so each instance serves one response. notify
     * wakes one waiter, so one thread waits per instance.
     */
    public static abstract class SyncCb<T> implements Callback<T> {

        private boolean success;
        boolean isWaiting = false;
        /**
         * Volatile so the lock-free check in waitForResponse sees a write made on the callback
         * thread.
         */
        volatile boolean hasExecuted = false;
        Object lock = new Object();

        public boolean isSuccess() {
            return success;
        }

        public void waitForResponse() {
            // The result has already been delivered, so the method returns without taking the
            // lock.
            if (hasExecuted) {
                return;
            }
            try {
                synchronized (lock) {
                    isWaiting = true;
                    // The loop re-checks after every wake-up, so a spurious wake-up cannot end the
                    // wait early.
                    while (!hasExecuted) {
                        lock.wait();
                    }
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        public abstract void onResultSync(T t);

        public abstract void onErrorSync(Throwable t);

        /**
         * success is set before the hook runs; hasExecuted is set in finally, so a waiter is
         * released even if onResultSync throws.
         */
        @Override
        public final void onResult(T t) {
            this.success = true;
            try {
                onResultSync(t);
            } finally {
                synchronized (lock) {
                    hasExecuted = true;
                    if (isWaiting) {
                        lock.notify();
                    }
                }
            }
        }

        /**
         * Mirrors onResult: success is false, and the waiter is released after onErrorSync even if
         * it throws.
         */
        @Override
        public final void onError(Throwable t) {
            this.success = false;
            try {
                onErrorSync(t);
            } finally {
                synchronized (lock) {
                    hasExecuted = true;
                    if (isWaiting) {
                        lock.notify();
                    }
                }
            }
        }
    }

    /**
     * Turns a callback result into a WebResourceResponse for a waiting thread to read after
     * waitForResponse. On success the body is the serialized object as UTF-8 JSON text; on error
     * it is the error message, and the error screen is shown through the static activity.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class ResourceCb extends SyncCb<Object> {
        public WebResourceResponse resource = null;

        @Override
        public void onResultSync(Object o) {
            try {
                // If encoding fails, resource stays null.
                resource = new WebResourceResponse("application/json", "utf-8", new ByteArrayInputStream(App.serialize(o).getBytes("utf-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onErrorSync(Throwable t) {
            if (t != null) {
                App.log().error(ResourceCb.class, t);
            }
            try {
                // If t or its message is null, the exception is caught and resource stays null.
                resource = new WebResourceResponse("application/json", "utf-8", new ByteArrayInputStream(t.getMessage().getBytes("utf-8")));
            } catch (Exception e) {
                e.printStackTrace();
            }
            showErrorScreen(t);
        }
    }

    /**
     * Receives a window opened by the page. On start it triggers the request-id event with its own
     * WebView for WebChrome's listener to pick up. If no completion event arrives within 2000 ms,
     * it shows an error page.
     */
    public static class TempBrowser extends WebBrowser {
        boolean recievedTransfer = false;

        @Override
        public void onStart() {
            super.onStart();

            // The listener is registered before the hand-off is triggered, so a completion raised
            // in response is seen.
            App.events().on(ArticleTemplateView.EVENT_TRANSFER_COMPLETED(args().requestId()), transferCompletedHandler);
            // Timeout in milliseconds after which showError checks for a completed transfer.
            Ui.runLater(showError, 2000);
            App.events().trigger(args().requestId(), getWebView());
        }

        private EventBus.Listener transferCompletedHandler = new EventBus.Listener() {
            @Override
            public void onEvent(String sender, Object data) {
                recievedTransfer = true;
            }
        };

        /**
         * Runs once after the timeout and removes the completion listener whether or not the
         * transfer arrived.
         */
        private Runnable showError = new Runnable() {
            @Override
            public void run() {
                if (!recievedTransfer) {
                    webView.loadDataWithBaseURL(TempBrowser.this.getString(R.string.localAppDomain),
                            "<html><body><h1>An error occured please try again</h1></body></html>",
                            "text/html", "utf-8", null);
                }
                App.events().un(ArticleTemplateView.EVENT_TRANSFER_COMPLETED(args().requestId()), transferCompletedHandler);
            }
        };

        @Override
        public Builder args() {
            return (Builder) super.args();
        }

        @Override
        public Class<?> getBuilderClass() {
            return Builder.class;
        }

        /**
         * Extends the WebBrowser arguments with the request id that pairs this browser with
         * WebChrome's transfer listener.
         */
        public static class Builder extends WebBrowser.Builder {
            public Builder() {

            }

            public Builder(Bundle args) {
                super(args);
            }

            private static final String KEY_REQUEST_ID = "requestId";

            public String requestId() {
                return getString(KEY_REQUEST_ID);
            }

            public Builder requestId(String requestId) {
                bundle.putString(KEY_REQUEST_ID, requestId);
                return this;
            }
        }
    }

    /**
     * Uses the outer fragment's article and views. Its constructor calls getActivity(), so it must
     * be created while the fragment is attached, as in afterViewCreated.
     */
    public class WebClient extends ArticleTemplateWebClient {

        /**
         * True once a page has finished without a pending redirect; reset in onPageStarted.
         */
        private boolean loadingFinished;
        /**
         * Marks a URL load that began before the current page finished; onPageFinished clears it.
         */
        private boolean redirect;
        /**
         * When true, finished pages send http links to the external browser; applyTemplate and
         * onPageFinished set it.
         */
        private boolean useBrowserForExternalUrls;

        public WebClient() {
            super(ArticleTemplateView.this.getActivity());
        }

        public boolean isUseBrowserForExternalUrls() {
            return useBrowserForExternalUrls;
        }

        public boolean isLoadingFinished() {
            return loadingFinished;
        }

        /**
         * Opens ArticleComments for this fragment's article in a limited-width activity.
         */
        @Override
        public void openComments(String articleId) {
            new FragmentViewActivity.Builder()
                    .setFragmentClass(ArticleComments.class)
                    .setLayout(R.layout.activity_limited_width)
                    .setTitle(article.getTitle())
                    .setArgs(new ArticleComments.Builder().setArticle(article).bundle())
                    .start(getActivity());
        }

        /**
         * Debug-only timestamp set in onPageStarted and read in onPageFinished.
         */
        long start;

        /**
         * Tries, in order: native-app URLs (consumed), then http links opened in the external
         * browser. The second case needs a finished page with routing on, no redirect, and a URL
         * other than the article's own. Everything else goes to the base client. For example,
         * after load a tap on another http page opens the browser and returns true, while a load
         * during page start counts as a redirect and reaches the base client.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {

            App.log().debug(ArticleTemplateView.this, "shouldOverrideUrlLoading url: %s", url);

            // Records in the plugin's static state that the tap came from a recommendation widget
            // and which article hosted it.
            if (CxensePlugin.isCxenseRecommendation(url)) {
                CxensePlugin.isFromCxenseRecommendation = true;
                CxensePlugin.selectedCxenseWidgetParentArticleId = article.getArticleId();
            }

            // A load requested before the current page finished counts as a redirect.
            if (!loadingFinished) {
                redirect = true;
            }

            App.log().debug(this, "shouldOverrideUrlLoading: %s, loadingFinished:%s, redirect:%s", url,
                    loadingFinished, redirect);

            if (WebViewUrlUtils.forwardToNativeApp(url, view.getContext())) {
                return true;
            } else if (useBrowserForExternalUrls && url.startsWith("http")
                    && !redirect && !url.equalsIgnoreCase(getArticle().getArticleURL())) {


                Ui.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                // Posted to the UI thread because opening the browser starts an
                                // activity.
                                CmsApp.instance().openBrowser(url, getActivity());
                            }
                        });
                return true;
            }
            // When the base client lets the WebView load the URL (false), loadingFinished becomes
            // true; when it consumes the URL, loadingFinished becomes false.
            boolean ret = super.shouldOverrideUrlLoading(view, url);
            loadingFinished = !ret;
            return ret;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Page loads are timed only in debug builds.
            if (App.isDebug()) {
                start = System.currentTimeMillis();
                App.log().debug(this, "PageLoad - Start", url, article.getTitle());
            }
            super.onPageStarted(view, url, favicon);
            App.log().debug(this, "onPageStarted - %s", url);
            App.log().debug(this,"NativeAI onPageStarted - %s",url);
            // Reset so any URL load before this page finishes counts as a redirect.
            loadingFinished = false;
            if(webView != null) {
                if(article!=null) {
                    // Gives the WebView the article URL, or the title when the URL is empty, plus
                    // the id; with no article both are empty strings.
                    webView.setArticleUrl(StringUtils.isNotEmpty(article.getArticleURL())?article.getArticleURL():article.getTitle());
                    webView.setArticleId(article.getArticleId());
                } else {
                    webView.setArticleUrl("");
                    webView.setArticleId("");
                }

                webView.setScrollPercentage();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // Keeps a running average over all instances with integer division, e.g. loads of 300,
            // 500 and 400 ms give 1200 / 3 = 400 ms.
            if (App.isDebug()) {
                long now = System.currentTimeMillis();
                long diff = now - start;

                totalTime += (diff);
                totalArticles++;
                App.log().debug(this, "PageLoad - End(%s ms) url: %s", diff, article.getTitle());
                App.log().debug(this, "PageLoad - Average(%s/%s): %s ms",
                        totalTime,
                        totalArticles,
                        totalTime / totalArticles);
            }

            Ui.hide(loadingView);


            App.log().debug(this, "onPageFinished - %s", url);
            App.log().debug(this, "NativeAI read onPageFinished - %s", url);

            // A finish that follows a redirect does not mark loading finished; the flag is cleared
            // instead, so the next finish counts.
            if (!redirect) {
                loadingFinished = true;
            }

            if (loadingFinished && !redirect) {
                // External links go to the browser only when the fragment is not stand-alone;
                // openArticle opens articles stand-alone, so their links stay inside.
                useBrowserForExternalUrls = !args().isStandAlone();
                App.log().debug(this, "pageFinished Loading - useBrowserForExternalUrls:%s", useBrowserForExternalUrls);
            } else {
                redirect = false;
            }

            if(webView != null) {
                // Resets the scroll state for the newly finished page.
                webView.setHasScrolled(false);
                webView.setScrollPercentage();
                App.log().debug(getClass().getName(),"NativeAI read calc function ");

            }

            super.onPageFinished(view, url);
        }

        /**
         * Passes the url as the id argument of loadArticleFromServer.
         */
        @Override
        public void refreshLiveUpdateArticle(String url) {
            App.log().debug(this, "refreshLiveUpdateArticle: loading from server");
            loadArticleFromServer(url);
        }

        /**
         * Logs the tag tap and opens the listing screen that KeywordSettings chooses for the
         * keyword; any exception, such as a null keyword, is only logged.
         */
        @Override
        public void openKeyword(final String keyword, String keywordType) {
            try {
                Analytics.trackEvent("article_detail_tag_open", new Analytics.AnalyticsBuilder()
                        .addTrackingParam("tag", keyword.toLowerCase())
                        .addTrackingParam("item_url", article.getArticleURL())
                        .addTrackingParam("item_id", article.getArticleId()).bundle());
                new FragmentViewActivity.Builder()
                        .setTitle(keyword.toUpperCase())
                        .setLayout(R.layout.activity_limited_width)
                        .setFragmentClass(KeywordSettings.instance().listingViewClass())
                        .setArgs(KeywordSettings.instance().listingViewArgs(keywordType, keyword, article))
                        .start(getActivity());
            } catch (Exception e) {
                App.log().error(this, e);
            }
        }

        @Override
        public void openGallery(String galleryArticleId) {
            openGalleryArticle(ArticleTemplateView.this.article);
        }

        @Override
        public void openEmbeddedArticleGallery(List<GalleryImage> gallery) {
            openEmbeddedGallery(gallery);
        }

        /**
         * Fetches the article by id and opens it stand-alone in a new activity, keeping this
         * fragment's usePageTemplate setting. The loading view is shown while fetching and hidden
         * on success or error; exceptions thrown before the callback are only logged.
         */
        @Override
        public void openArticle(String articleId) {
            try {

                Ui.show(loadingView);

                Cms.instance()
                        .articleService()
                        .getArticle(articleId, new Callback<Article>() {
                            @Override
                            public void onResult(Article article) {
                                final CmsCategory category = ArticleUtils.getCategory(article.getCategoryBreadCrumb());
                                final String categoryLogo = getActionBarLogo(article, category);
                                final String categoryColor = getActionBarColor(article, category);
                                final String categoryTitle = getActionBarTitle(article, category);
                                final Integer categoryTextColor = getActionBarTextColor(article, category);

                                // Uses a logo header only when the section's showLogo text is
                                // "true", ignoring case; otherwise it uses a title with section
                                // colour and an optional text colour.
                                if (category != null && category.getSection() != null && category.getSection().getShowLogo() != null && !category.getSection().getShowLogo().isEmpty()
                                        && category.getSection().getShowLogo().equalsIgnoreCase("true")) {
                                    new FragmentViewActivity.Builder()
                                            .setIcon(categoryLogo)
                                            .setFragmentClass(ArticleViewManager.getArticleViewClass())
                                            .setArgs(new ArticleViewManager.Builder().setArticle(article).setStandAlone(true).usePageTemplate(args().usePageTemplate()).bundle())
                                            .start(getActivity());
                                } else {
                                    FragmentViewActivity.Builder builder = new FragmentViewActivity.Builder()
                                            .setTitle(categoryTitle)
                                            .actionbarColor(Color.parseColor(categoryColor))
                                            .setFragmentClass(ArticleViewManager.getArticleViewClass())
                                            .setArgs(new ArticleViewManager.Builder().setArticle(article).setStandAlone(true).usePageTemplate(args().usePageTemplate()).bundle());

                                    if (categoryTextColor != null) {
                                        builder.setTitleTextColor(categoryTextColor);
                                    }

                                    builder.start(getActivity());
                                }

                                loadingView.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(Throwable t) {
                                App.log().error(ArticleTemplateView.this, t);
                                loadingView.setVisibility(View.GONE);
                            }
                        });
            } catch (Exception e) {
                App.log().error(this, e);
            }
        }

        @Override
        public void openCompetition(String competitionId) {
            openCompetitionArticle(ArticleTemplateView.this.article);
        }
    }

    /**
     * Handles page console output, alerts, full-screen custom views and new-window requests for
     * this fragment's WebView.
     */
    class WebChrome extends WebChromeClient {

        private View videoProgressView;
        private EventBus.Listener<WebView> transferListener;

        /**
         * Page console messages go to the app log; returning true marks them handled.
         */
        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            App.log().info(this, "%s(ln:%s): %s", cm.messageLevel(), cm.lineNumber(), cm.message());
            return true;
        }

        /**
         * Given with the current custom view and called when that view is hidden.
         */
        private CustomViewCallback customViewCallback;

        public CustomViewCallback getCustomViewCallback() {
            return customViewCallback;
        }

        // The requested orientation is ignored; handled like the two-argument variant.
        @Override
        public void onShowCustomView(View view, int requestedOrientation,
                                     CustomViewCallback callback) {
            onShowCustomView(view, callback);
        }

        /**
         * Alerts are logged and confirmed at once without showing a dialog; returning true tells
         * the WebView they are handled.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            App.log().debug(this, "onJsAlert %s, %s", url, message);
            result.confirm();
            return true;
        }

        /**
         * Only one custom view is shown at a time. A second request is declined through its
         * callback and full screen is left; otherwise the WebView is hidden, the view placed in
         * the container and full screen entered.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {

           Activity a = (Activity) getActivity();

            if (customView != null) {
                callback.onCustomViewHidden();

                if (a != null && !a.isFinishing())
                    showFullScreenVideo(false);

                return;
            }
            customView = view;

            webView.setVisibility(View.GONE);
            customViewContainer.setVisibility(View.VISIBLE);
            customViewContainer.addView(view);
            customViewCallback = callback;

            if (a != null && !a.isFinishing())
                showFullScreenVideo(true);
        }

        /**
         * Inflated once and reused; once it exists, onCreateWindow always opens TempBrowser.
         */
        @Override public View getVideoLoadingProgressView() {
            if (videoProgressView == null) {
                videoProgressView = LayoutInflater.from(getActivity()).inflate(R.layout.video_progress, null);
            }
            return videoProgressView;
        }

        /**
         * Reverses onShowCustomView and returns early when nothing is shown; hideCustomView and
         * onStop reach it through the fragment.
         */
        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            if (customView == null)
                return;

            webView.setVisibility(View.VISIBLE);
            customViewContainer.setVisibility(View.GONE);
            customView.setVisibility(View.GONE);
            customViewContainer.removeView(customView);
            customViewCallback.onCustomViewHidden();
            customView = null;
            showFullScreenVideo(false);
        }

        /**
         * Updates the scroll percentage and calls the content hook on every progress step.
         */
        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
            App.log().debug(this, "Progress Changed %s", progress);
            if(webView != null)
                webView.setScrollPercentage();

            onWebViewContentRendered();
        }

        /**
         * Asks for a new WebView through TempBrowser. Its listener, keyed by a random request id,
         * puts the received WebView into the transport, sends the message, unregisters itself and
         * fires the completion event. Without a video progress view, a focused link is opened in
         * the external browser and no window is created.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog,
                                      boolean isUserGesture, final Message resultMsg) {

            App.log().debug(this, "onCreateWindow");
            // A random id keeps simultaneous window requests from receiving each other's WebView.
            final String requestId = UUID.randomUUID().toString();
            transferListener = new EventBus.Listener<WebView>() {
                @Override
                public void onEvent(String sender, WebView data) {
                    App.log().debug(ArticleTemplateView.class, "webview received");
                    ((WebView.WebViewTransport) resultMsg.obj).setWebView(data);
                    resultMsg.sendToTarget();
                    App.events().un(requestId, this);
                    App.events().trigger(EVENT_TRANSFER_COMPLETED(requestId), "");
                }
            };
            App.events().on(requestId, transferListener);

            if (videoProgressView != null) {
                new FragmentViewActivity.Builder()
                        .setFragmentClass(TempBrowser.class)
                        .setArgs(new TempBrowser.Builder().requestId(requestId).bundle())
                        .start(getActivity());
                return true;
            }

            // The WebView fills the message data with the focused link under "url", which is null
            // when the node has no link.
            final Message href = view.getHandler().obtainMessage();
            view.requestFocusNodeHref(href);
            final String url = href.getData().getString("url");

            if (url != null) {

                Ui.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CmsApp.instance().openBrowser(url, getActivity());
                    }
                });
                // False tells the WebView that no new window was created.
                return false;
            } else {

                new FragmentViewActivity.Builder()
                        .setFragmentClass(TempBrowser.class)
                        .setArgs(new TempBrowser.Builder().requestId(requestId).bundle())
                        .start(getActivity());

                // True tells the WebView that resultMsg will be sent once TempBrowser supplies its
                // WebView.
                return true;
            }
        }
    }

}
