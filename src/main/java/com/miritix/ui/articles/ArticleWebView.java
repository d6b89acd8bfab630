/*
 * Shows one article inside a WebView, choosing how to render it from the article's type and
 * content. afterViewCreated configures the WebView and triggers doLoadArticle. doLoadArticle takes
 * the article from the arguments or fetches it by id, then hands it to loadArticle. loadArticle
 * dispatches to a video embed, a timeline, a soundslide page, an associated article, or an HTML
 * template filled in by bindNewsTemplate or bindPageTemplate. Page scripts reach back through the
 * "App" JavaScript bridge to open articles, keywords and a standalone view. The nested Builder
 * keeps every argument in the fragment's Bundle.
 */
package com.miritix.ui.articles;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.Callback;
import app.StringUtils;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.Ui;
import com.miritix.Units;
import com.miritix.ads.AdManager;
import com.miritix.app.Activity;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.cms.Cms;
import com.miritix.cms.CmsCategory;
import com.miritix.cms.CmsFeaturedAd;
import com.miritix.cms.DateFormatting;
import com.miritix.rest.SimpleCallback;
import com.miritix.services.Article;
import com.miritix.services.ArticleBody;
import com.miritix.services.ArticleImage;
import com.miritix.services.EntityList;
import com.miritix.services.GalleryItem;
import com.miritix.services.RelatedArticle;
import com.miritix.ui.CmsApp;
import com.miritix.ui.CustomWebView;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.R;
import com.miritix.ui.WebViewUrlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Layout(name = "article_webview")
public class ArticleWebView extends ArticleFragment {

    /**
     * References to the clients installed in afterViewCreated; WebClient reads the fragment's args
     * and article to decide where links open.
     */
    private WebChrome webChrome;
    private WebClient webClient;

    /**
     * Set the first time onResume creates the bottom ad, so later resumes of the same fragment
     * instance do not create it again.
     */
    boolean adsLoaded = false;

    /**
     * Filled by view injection, so it is null until the view exists; doLoadArticle checks this
     * before doing anything.
     */
    @InjectView(name = "webview")
    protected CustomWebView webView;

    /**
     * Shown while an article is fetched by id and hidden again in both the result and error
     * callbacks.
     */
    @InjectView(name = "loading")
    View loadingView;

    @InjectView(name = "bottomAd")
    View bottomAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Names the Builder class that wraps this fragment's arguments; args() below casts to the same
     * class.
     */
    @Override
    public Class<?> getBuilderClass() {
        return ArticleWebView.Builder.class;
    }

    @Override
    public ArticleWebView.Builder args() {
        return (ArticleWebView.Builder) super.args();
    }

    /**
     * Order matters here: the settings, the "App" bridge and both clients are in place before
     * doLoadArticle runs, so the first page loaded already has JavaScript and the bridge.
     */
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void afterViewCreated(View v) {
        super.afterViewCreated(v);

        WebSettings settings = webView.getSettings();

        // The templates use scripts, and related articles and featured ads are pushed in later
        // through javascript: URLs, so JavaScript must be on.
        settings.setJavaScriptEnabled(true);

        // The page templates' base is file:///android_asset/, which stays readable without file access.
        settings.setAllowFileAccess(false);
        settings.setLoadWithOverviewMode(false);
        settings.setPluginState(WebSettings.PluginState.ON);
        // When the configuration turns article images off, the WebView skips network images while
        // text and local assets still load.
        settings.setBlockNetworkImage(!CmsApp.config().loadArticleImages());

        // Wide viewport is used only off phones here; tryLoadTimelineArticle also turns it on for
        // standalone timelines.
        if (!CmsApp.config().isPhone()) {
            settings.setUseWideViewPort(true);
        }

        // Exposes this fragment to page scripts as window.App; only the methods marked
        // @JavascriptInterface (openArticle, openKeyword, launchStandAlone) can be called from the
        // page.
        webView.addJavascriptInterface(this, "App");

        webView.setWebChromeClient(webChrome = new WebChrome());
        webView.setWebViewClient(webClient = new WebClient());

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);

        // Before KitKat the database location is set by hand to the app's private databases
        // folder; from KitKat onward the WebView ignores this setting.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            String databasePath = "/data/data/" + webView.getContext().getPackageName() + "/databases/";
            webView.getSettings().setDatabasePath( databasePath );
        }

        // From Lollipop, third-party cookies are off by default for a WebView, so they are
        // switched on here for this view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        // First of two load triggers; setUserVisibleHint is the other, and the loaded flag makes
        // only the first one that finds a view do the work.
        doLoadArticle();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            ((Activity) getActivity()).getSupportActionBar().hide();

        } else {
            ((Activity) getActivity()).getSupportActionBar().show();
        }
    }

    /**
     * Bridge call from page script: fetches the article by id and opens it in a new standalone
     * activity, carrying this fragment's page-template choice over to the new one.
     */
    @JavascriptInterface
    public void openArticle(String articleIdStr) {

        try {

            Ui.show(loadingView);

            Cms.instance().articleService().getArticle(articleIdStr, new Callback<Article>() {

                @Override
                public void onResult(Article article) {
                    new FragmentViewActivity.Builder()//
                            .setFragmentClass(ArticleWebView.class)//
                            .setArgs(new ArticleWebView.Builder()//
                                    .setArticle(article)//
                                    .setStandAlone(true)//
                                    .usePageTemplate(args().usePageTemplate()) //
                                    .bundle())//
                            .start(getActivity());

                    // Hidden only after the new activity has been started.
                    loadingView.setVisibility(View.GONE);
                }

                @Override
                public void onError(Throwable ex) {
                    App.log().error(ArticleWebView.this, ex);
                    loadingView.setVisibility(View.GONE);
                }
            });
        } catch (Exception ex) {
            App.log().error(this, ex);
        }
    }

    /**
     * Bridge call from keyword links: opens a keyword search. For group "Topics" and keyword
     * "Sports" the screen title is "Topics - Sports".
     */
    @JavascriptInterface
    public void openKeyword(String group, String keyword) {
        try {

            new FragmentViewActivity.Builder()//
                    .setTitle(group + " - " + keyword)
                    .setFragmentClass(KeywordSearchView.class)//
                    .setArgs(new KeywordSearchView.Builder()//
                            .group(group)//
                            .keyword(keyword)//
                            .bundle())//
                    .start(getActivity());

        } catch (Exception ex) {
            App.log().error(this, ex);
        }
    }

    /**
     * Can run before the view exists; doLoadArticle then returns early without setting loaded, so
     * afterViewCreated can still load later.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);

        doLoadArticle();
    }

    /**
     * Resumes the WebView along with the fragment, and creates the bottom ad once, only when an ad
     * URL was passed.
     */
    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();

        if (!adsLoaded && StringUtils.isNotEmpty(args().adUrl())) {
            adsLoaded = true;
            AdManager.create(bottomAd, args().adUrl());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView together with the fragment; onResume undoes this.
        webView.onPause();
    }

    /**
     * Ensures a single load per fragment instance. It is set before the asynchronous fetch starts,
     * so a second trigger during the fetch does nothing.
     */
    boolean loaded = false;

    private void doLoadArticle() {

        try {

            if (loaded || webView == null) {
                return;
            }

            loaded = true;

            // if article was not passed with arguments
            if (args().getArticle() == null && StringUtils.isNotEmpty(args().articleId())) {

                try {

                    Ui.show(loadingView);

                    Cms.instance().articleService().getArticle(args().articleId(), new Callback<Article>() {

                        @Override
                        public void onResult(Article article) {
                            setArticle(article);
                            loadArticle(article);
                            loadingView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Throwable ex) {
                            App.log().error(ArticleWebView.this, ex);
                            loadingView.setVisibility(View.GONE);
                        }
                    });
                } catch (Exception ex) {
                    App.log().error(this, ex);
                }
            } else {

                // The article passed in the arguments was serialized into the Bundle;
                // Builder.getArticle deserializes it once and caches it.
                setArticle(args().getArticle());
                loadArticle(args().getArticle());
            }

        } catch (Exception ex) {
            App.log().error(this, ex);
        }
    }

    /**
     * Checks run in a fixed order: type 21 video first, then a timeline embed found in the body,
     * then a soundslide path, then type 3 meta articles, and otherwise the news template. A body
     * holding a timeline embed therefore wins over a "path" property.
     */
    protected void loadArticle(final Article article) {

        // Runs on every call, including the recursive call for an associated article, so the
        // fragment's current article is always the one shown.
        setArticle(article);

        // type 21: video article
        if (article.getType().intValue() == 21) {

            loadVideoArticle(article);

        } else if (tryLoadTimelineArticle(article)) {

            // if timeline article was detected and has been loaded, we will
            // stop
            return;

        } else if (tryLoadSoundSlideArticle(article)) {

            // if soundslide article was detected and has been loaded, we will
            // stop
            return;

        } else if (article.getType().intValue() == 3) {

            // metadata article with an associated article: load that one instead
            if (article.getMetaArticleAssociationType().intValue() == 1) {
                // Association type 1 means the associated article is fetched and passed back
                // through loadArticle, so all of its type checks apply again; only the result
                // callback is handled here.
                Cms.instance().articleService().getArticle(article.getMetaArticleAssociatedId().toString(), new SimpleCallback<Article>() {

                    @Override
                    public void onResult(Article associatedArticle) {

                        loadArticle(associatedArticle);
                    }
                });
            } else {
                loadNewsArticle(article);
            }
        } else {

            loadNewsArticle(article);
        }
    }

    /**
     * An article with a "path" extended property is loaded as a URL. For example
     * ".../show/soundslider.swf" becomes ".../show/index.html"; replace changes every occurrence
     * of that name in the URL, not only the ending.
     */
    public boolean tryLoadSoundSlideArticle(Article article) {
        // if has "path" property, then load it as a link
        if (article.getExtendedProperties() != null && article.getExtendedProperties().get("path") != null) {

            String url = article.getExtendedProperties().get("path");
            url = url.endsWith("soundslider.swf") ? url.replace("soundslider.swf", "index.html") : url;
            webView.loadUrl(url);

            return true;
        }

        return false;
    }

    static Pattern timelineArticlePattern = Pattern.compile("src=[\"'](http.*?embed\\.verite\\.co/timeline/?.*?)['\"]");

    private boolean tryLoadTimelineArticle(Article article) {

        Matcher m = timelineArticlePattern.matcher(article.getBody());

        if (m.find()) {

            String url = m.group(1);

            // Removes the fixed size from the URL. The example above becomes
            // ".../timeline/?source=x"; if width came first, "?width=600&source=x" leaves
            // "?&source=x".
            url = url.replaceAll("[&]?width=\\d+", "");
            url = url.replaceAll("[&]?height=\\d+", "");

            // Standalone views load the timeline directly. Embedded views render a launcher card
            // with title, thumbnail, date and page number instead.
            if (args().isStandAlone()) {
                webView.getSettings().setUseWideViewPort(true);

                webView.loadUrl(url);

            } else {

                Map<String, String> values = new HashMap<String, String>();

                values.put("title", article.getTitle());
                // The page number shows only when pageNo is above 0. With no value set it defaults
                // to -1, and the label is hidden; pageNo 2 with pageSize 5 gives "2 of 5".
                values.put("pageNo_class", args().getPageNo() > 0 ? "" : "hidden");
                values.put("pageNo", String.format("%s of %s", args().getPageNo(), args().getPageSize()));
                values.put("image", article.getThumbnailURL());
                values.put("pubdate", DateFormatting.timeAgo(article.getDisplayDate()));

                String html = StringUtils.applyTemplate(getTimelineLauncherTemplate(), values);

                webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
            }

            return true;
        }

        return false;
    }

    /**
     * Asks for the article's multimedia items with 1 as the second argument and plays only the
     * first item returned.
     */
    protected void loadVideoArticle(final Article article) {
        Cms.instance().articleService().getMultiMediaItem(article.getArticleId(), 1, new Callback<EntityList<GalleryItem>>() {

            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onResult(final EntityList<GalleryItem> result) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // setLayerType exists only from Honeycomb, hence the version check.
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }

                // With no items, or a null list, the view shows a plain "ERROR" text.
                if (result.getEntities() == null || result.getEntities().size() == 0) {
                    webView.loadData("ERROR", "text/text", "utf8");
                    return;
                }

                GalleryItem item = result.getEntities().get(0);
                Uri itemUri = Uri.parse(item.getUrl());

                App.log().debug(ArticleWebView.this, "loading video article %s", itemUri);

                // A URL counts as YouTube when its host contains "youtube." or "youtu.be". URLs
                // that already contain "embed" skip the rewrite and load as they are.
                boolean isYoutubeUrl = itemUri.getHost().contains("youtube.") || itemUri.getHost().contains("youtu.be");

                if (isYoutubeUrl && !itemUri.toString().contains("embed")) {

                    // http://www.youtube.com/watch?v=pRxSgiW8NvU&#38;src_vid=TogUhQW2boM&#38;feature=iv&#38;annotation_id=annotation_2632874593
                    if (StringUtils.isNotEmpty(itemUri.getQueryParameter("v"))) {

                        // The video id comes from the v query parameter when it is present, e.g.
                        // ".../watch?v=abc" plays "abc".
                        App.log().debug(ArticleWebView.this, "rewriting video url (v) %s", "https://www.youtube.com/embed/" + itemUri.getQueryParameter("v"));
                        loadYoutubeVideo(itemUri.getQueryParameter("v"), article, item);
                        return;
                    }

                    // http://m.youtube.com/watch?feature=player_detailpage&amp;v=5OlK0eFKgf8&amp;src_vid=he_tvEjl8zY&amp;annotation_id=annotation_2632874593
                    // http://youtube.com/watch?feature=player_detailpage&amp;v=5OlK0eFKgf8&amp;src_vid=he_tvEjl8zY&amp;annotation_id=annotation_2632874593
                    // https://www.youtube.com/watch?feature=player_detailpage&v=yevJ6RiBiHY
                    // https://www.youtube.com/watch/-MmwIjZqzJc
                    // https://www.youtube.com/watch/9m3YvVqEub4

                    // http://youtu.be/lbskd9894k

                    List<String> path_paths = itemUri.getPathSegments();

                    // Without v, the last non-empty path segment is taken as the id, e.g.
                    // "youtu.be/xyz" or ".../watch/xyz" both give "xyz".
                    if (path_paths != null && path_paths.size() > 0 && StringUtils.isNotEmpty(path_paths.get(path_paths.size() - 1))) {

                        App.log().debug(
                                ArticleWebView.this,
                                "rewriting video url (path) %s",
                                "https://www.youtube.com/embed/"
                                        + ("https://www.youtube.com/embed/" + path_paths.get(path_paths.size() - 1)));
                        loadYoutubeVideo(path_paths.get(path_paths.size() - 1), article, item);
                        return;
                    }
                }

                // Non-YouTube URLs, and YouTube URLs that already contain "embed", are loaded
                // unchanged.
                webView.loadUrl(itemUri.toString());
            }

            @Override
            public void onError(Throwable ex) {

                // A failed lookup shows the same "ERROR" text as an empty result.
                String content = "ERROR";
                webView.loadData(content, "text/text", "utf8");
            }
        });
    }

    /**
     * Loads the YouTube embed player page for the id. It is protected, so subclasses can override
     * it; the article and gallery item are passed for their use.
     */
    protected void loadYoutubeVideo(String videoId, Article article, GalleryItem item) {

        webView.loadUrl("https://www.youtube.com/embed/" + videoId);
    }

    /**
     * Bridge call: reopens the current article in a standalone activity. There
     * tryLoadTimelineArticle loads a timeline URL directly instead of the launcher card.
     */
    @JavascriptInterface
    public void launchStandAlone() {

        new FragmentViewActivity.Builder()//
                .setFragmentClass(ArticleWebView.class)//
                .setArgs(new ArticleWebView.Builder()//
                        .setArticle(getArticle())//
                        .setStandAlone(true)//
                        .bundle())//
                .start(getActivity());
    }

    /**
     * Live updates replace only the body and re-render through loadNewsArticle directly, skipping
     * the type dispatch in loadArticle.
     */
    @Override
    protected void onLiveUpdate(ArticleBody result) {

        App.log().debug(this, "refreshing article body of live article");
        getArticle().setBody(result.getBody());
        loadNewsArticle(getArticle());
    }

    @SuppressLint("NewApi")
    protected void loadNewsArticle(final Article article) {

        // Only type 2 articles that have a body or at least one image are rendered from a
        // template. For example, a type 2 article with an empty body and one image is still
        // templated. Everything else loads a URL, and a type 3 article prefers its associated URL
        // over its own article URL.
        if (article.getType().intValue() != 2 || (StringUtils.isEmpty(article.getBody()) && (article.getImages() == null || article.getImages().size() == 0))) {

            if (article.getType().intValue() == 3 && StringUtils.isNotEmpty(article.getMetaArticleAssociatedURL())) {

                webView.loadUrl(article.getMetaArticleAssociatedURL());
                return;
            }

            webView.loadUrl(article.getArticleURL());
            return;
        }

        try {

        	// not measured yet: wait for the first layout before binding the template
        	if (this.webView.getMeasuredWidth() < 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                // The listener calls this method again once the view has a size, then removes
                // itself so later layout changes do not reload the page. Before Honeycomb this
                // listener API is missing, so the code continues with whatever width it has.
                this.webView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        loadNewsArticle(article);
                        webView.removeOnLayoutChangeListener(this);
                    }

                });

                return;
            }

            String content;

            // The page template is used only when the argument allows it and the device is
            // Honeycomb or later. bindPageTemplate scales the image from the measured width, which
            // is why the wait for layout above matters.
            boolean useNewTemplate = args().usePageTemplate() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

            content = useNewTemplate ? bindPageTemplate(article) : bindNewsTemplate(article);

            webView.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "UTF-8", null);
            // About 500 ms after the HTML is loaded, related articles and the featured ad are
            // pushed in as javascript: calls. These calls expect the page to define setRelated and
            // setFeaturedAd.
            Ui.runLater(new Runnable() {

                @Override
                public void run() {

                    if (args().relatedEnabled()) {
                        Cms.instance().articleService().related(article.getArticleId(), new Callback<ArrayList<RelatedArticle>>() {

                            @Override
                            public void onResult(ArrayList<RelatedArticle> value) {

                                // The related list is serialized with App.serialize and passed as
                                // the argument of setRelated.
                                webView.loadUrl(String.format("javascript:setRelated( %s )", App.serialize(value)));
                            }

                            @Override
                            public void onError(Throwable ex) {
                                // A failure here is only logged; the article stays on screen
                                // without related items.
                                App.log().debug(ArticleWebView.this, "no related articles: %s", ex.getMessage());
                            }
                        });
                    }

                    if (args().featuredAdEnabled()) {

                        // No featured ad is requested when the category id from the arguments
                        // matches no configured category.
                        CmsCategory category = CmsApp.config().category(args().getCategotyId());
                        if (category != null) {

                            category.getFeaturedAd(new Callback<CmsFeaturedAd>() {

                                @Override
                                public void onResult(CmsFeaturedAd ad) {

                                    if (ad != null) {
                                        // Both values go inside single-quoted JavaScript strings,
                                        // so each is passed through jsEscape first.
                                        webView.loadUrl(String.format("javascript:setFeaturedAd( { url: '%s', text: '%s'} )", jsEscape(ad.url), jsEscape(ad.text)));
                                    }
                                }

                                @Override
                                public void onError(Throwable ex) {
                                }
                            });
                        }
                    }
                }
            }, 500);

        } catch (Exception ex) {
            // Any exception while building or loading the template falls back to loading the
            // article's mobile URL.
            App.log().error(this, ex);
            webView.loadUrl(article.getMobileURL());
        }
    }

    /**
     * Fills the placeholders of the news template. Each "_class" key gets "" to show a block or
     * "hidden" to hide it. Only the first image and its caption are used.
     */
    protected String bindNewsTemplate(Article article) {

        App.log().debug(this, "bind news template: %s", article.getTitle());

        Map<String, String> values = new HashMap<String, String>();

        values.put("title", article.getTitle());
        values.put("orientation", article.getTitle());
        values.put("pageNo_class", args().getPageNo() > 0 ? "" : "hidden");
        values.put("pageNo", String.format("%s of %s", args().getPageNo(), args().getPageSize()));

        boolean hasImage = article.getImages() != null && article.getImages().size() > 0;
        values.put("img_class", hasImage ? "" : "hidden");
        values.put("image", hasImage ? article.getImages().get(0).getUrl() : "");
        values.put("caption", hasImage ? article.getImages().get(0).getCaption() : "");

        values.put("author_class", StringUtils.isNotEmpty(article.getAuthor()) ? "" : "hidden");
        values.put("author", article.getAuthor());

        values.put("pubdate", DateFormatting.timeAgo(article.getDisplayDate()));
        // The date text is always filled in; the argument only decides whether it is hidden.
        values.put("pubdate_class", args().dateStampEnabled() ? "" : "hidden");

        values.put("source_class", StringUtils.isNotEmpty(article.getSource()) ? "" : "hidden");
        values.put("source", article.getSource());

        values.put("body", article.getBody());

        // Builds a list item for every keyword in every group. The onclick passes the group and
        // the keyword to App.openKeyword as JavaScript-escaped strings, and the visible text is
        // HTML-encoded.
        if (args().showKeywords() && article.getKeywords() != null && article.getKeywords().size() > 0) {

            values.put("showkeywords", "");

            StringBuilder html = new StringBuilder();

            html.append("<ul>");
            for (Map.Entry<String, ArrayList<String>> keywords : article.getKeywords().entrySet()) {

                for (String k : keywords.getValue()) {

                    html.append(String.format("<li onclick='javascript:App.openKeyword(\"%s\",\"%s\")'>%s</li>", jsEscape(keywords.getKey()), jsEscape(k), TextUtils.htmlEncode(k)));
                }
            }

            html.append("</ul>");
            values.put("keywords", html.toString());

        } else {

            App.log().debug(this, "no keywords disabled? %s", !args().showKeywords());
            // The news template uses this value as an inline style, so "display:none" hides the
            // keyword block.
            values.put("showkeywords", "display:none");
        }

        return StringUtils.applyTemplate(getNewsTemplate(), values);
    }

    /**
     * Fills the placeholders of the page template. Here hidden blocks get "display:none" and shown
     * blocks get "" as their display value.
     */
    protected String bindPageTemplate(Article article) {

        App.log().debug(this, "bind page template: %s", article.getTitle());

        Map<String, String> values = new HashMap<String, String>();

        if (article.getImages() != null && article.getImages().size() > 0) {
            ArticleImage image = article.getImages().get(0);

            // Scales the image to the view's width in dp. For a 1200×800 image and a pxToDp width
            // of 360, scale is about 3.333 and the written size is 360×240, which keeps the aspect
            // ratio.
            float scale = (float) image.getWidth() / Units.pxToDp(webView.getMeasuredWidth());

            App.log().debug(this, "img scale: %s h:%s w:%s hs:%s ws:%s deviceWidth:%s unscaledWidth: %s", //
                    scale, //
                    image.getHeight(), //
                    image.getWidth(), //
                    image.getHeight() / scale, //
                    image.getWidth() / scale, //
                    Units.pxToDp(webView.getMeasuredWidth()), //
                    webView.getMeasuredWidth() //
            );

            values.put("INSERT_ARTICLE_IMAGE", image.getUrl());
            // Appending "" turns the float into text, so the template receives values such as
            // "360.0".
            values.put("ARTICLE_IMAGE_WIDTH", image.getWidth() / scale + "");
            values.put("ARTICLE_IMAGE_HEIGHT", image.getHeight() / scale + "");

            if (StringUtils.isNotEmpty(image.getCaption())) {
                values.put("INSERT_IMAGE_CAPTION", image.getCaption());
                values.put("IMAGE_CAPTION_DISPLAY", "");
            } else {
                values.put("IMAGE_CAPTION_DISPLAY", "display:none");
            }

        } else {
            // Without images, both the image and its caption are hidden.
            values.put("IMAGE_CAPTION_DISPLAY", "display:none");
            values.put("IMAGE_DISPLAY", "display:none");
        }

        values.put("PUBLICATION_DATE", DateFormatting.timeAgo(article.getDisplayDate()));
        values.put("PUBLICATION_DATE_DISPLAY", args().dateStampEnabled() ? "" : "display:none");

        if (StringUtils.isNotEmpty(article.getSource())) {
            values.put("SOURCE", article.getSource());
            values.put("SOURCE_DISPLAY", "");
        } else {
            values.put("SOURCE_DISPLAY", "display:none");
        }

        if (StringUtils.isNotEmpty(article.getAuthor())) {
            values.put("AUTHOR", article.getAuthor());
            values.put("AUTHOR_DISPLAY", "");
        } else {
            values.put("AUTHOR_DISPLAY", "display:none");
        }

        // Empty titles and bodies are written as "", so these placeholders always get a value.
        if (StringUtils.isNotEmpty(article.getTitle())) {
            values.put("STORY_TITLE", article.getTitle());
        } else {
            values.put("STORY_TITLE", "");
        }

        if (StringUtils.isNotEmpty(article.getBody())) {
            values.put("STORY_BODY", article.getBody());
        } else {
            values.put("STORY_BODY", "");
        }

        if (args().showKeywords() && article.getKeywords() != null && article.getKeywords().size() > 0) {

            values.put("KEYWORDS_DISPLAY", "");

            StringBuilder html = new StringBuilder();

            html.append("<ul>");
            for (Map.Entry<String, ArrayList<String>> keywords : article.getKeywords().entrySet()) {

                for (String k : keywords.getValue()) {

                    // Same keyword list as in the news template, but each entry is a link with a
                    // javascript: href rather than an onclick.
                    html.append(String.format("<li><a href='javascript:App.openKeyword(\"%s\",\"%s\")'>%s</a></li>", jsEscape(keywords.getKey()), jsEscape(k), TextUtils.htmlEncode(k)));
                }
            }

            html.append("</ul>");
            values.put("KEYWORDS", html.toString());
        } else {

            App.log().debug(this, "no keywords disabled? %s", !args().showKeywords());
            values.put("KEYWORDS_DISPLAY", "display:none");
        }

        return StringUtils.applyTemplate(getPageTemplate(), values);
    }

    private static String jsEscape(String s) {
        String v = String.valueOf(s);
        StringBuilder sb = new StringBuilder(v.length());
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            if ((c < 128 && Character.isLetterOrDigit(c)) || c == ' ') {
                sb.append(c);
            } else {
                sb.append('\\').append('u').append(String.format("%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Static caches shared by every instance. Each is read from raw resources on first use and
     * then kept for the life of the process.
     */
    static String newsTemplate, pageTemplate, timelineLauncherTemplate;

    private String getNewsTemplate() {

        if (newsTemplate == null) {
            // Inlines the script and style resources into the template once, so the cached copy is
            // complete HTML.
            newsTemplate = App.raw(R.raw.article);
            newsTemplate = newsTemplate.replace("{{scripts}}", App.raw(R.raw.article_scripts));
            newsTemplate = newsTemplate.replace("{{styles}}", App.raw(R.raw.article_style));

            App.log().debug(this, newsTemplate);

        }

        return newsTemplate;
    }

    private String getPageTemplate() {

        if (pageTemplate == null) {
            pageTemplate = App.raw(R.raw.page_template);
            // Inlines the page stylesheet into the cached template.
            pageTemplate = pageTemplate.replace("{{STYLE_SHEET}}", App.raw(R.raw.page_template_styles));

        }

        return pageTemplate;
    }

    private String getTimelineLauncherTemplate() {

        if (timelineLauncherTemplate == null) {
            // Loaded once and shared like the other templates.
            timelineLauncherTemplate = App.raw(R.raw.timeline_launcher);
        }

        return timelineLauncherTemplate;
    }

    /**
     * Tells redirects apart from user navigation. External http links go to the browser only after
     * a page has fully finished loading, and only in non-standalone views.
     */
    class WebClient extends WebViewClient {

        /**
         * False until the first load finishes without a redirect; onPageFinished then sets it from
         * the standalone argument.
         */
        private boolean useBrowserForExternalUrls;
        private boolean redirect;
        private boolean loadingFinished;

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            super.onReceivedError(view, errorCode, description, failingUrl);
            App.log().error(this, "failed to load url: " + failingUrl + " error: " + description);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            App.log().debug(this, "shouldOverrideUrlLoading: %s", url);

            // Any navigation that starts while a page is still loading is treated as a redirect.
            if (!loadingFinished) {
                redirect = true;
            }

            App.log().debug(this, "shouldOverrideUrlLoading: %s, loadingFinished:%s, redirect:%s", url, loadingFinished, redirect);

            // Opens any http or https URL other than the article's own URL in the browser, and
            // keeps the WebView where it is.
            if (useBrowserForExternalUrls && url.startsWith("http") && !url.equalsIgnoreCase(getArticle().getArticleURL())) {

                CmsApp.instance().openBrowser(url, getActivity());
                loadingFinished = false;
                return true;

            }

            // Other URLs may be handed to a native app. If none takes the URL, false lets the
            // WebView load it itself; loadingFinished becomes true here, but onPageStarted clears
            // it again when that load begins.
            boolean fowardedToNativeApp = WebViewUrlUtils.forwardToNativeApp(url, view.getContext());

            loadingFinished = !fowardedToNativeApp;

            return fowardedToNativeApp;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);

            App.log().debug(this, "onPageStarted - %s", url);
            loadingFinished = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            App.log().debug(this, "onPageFinished - %s", url);

            // A finish with no pending redirect marks the page done and calls setScrollPercentage.
            // A finish after a redirect only clears the redirect flag, so the next finish counts.
            if (!redirect) {
                loadingFinished = true;
                webView.setScrollPercentage();
            }

            if (loadingFinished && !redirect) {

                // Re-evaluated after each completed load; standalone views keep external links
                // inside the WebView.
                useBrowserForExternalUrls = !args().isStandAlone();
                App.log().debug(this, "pageFinished Loading - useBrowserForExternalUrls:%s", useBrowserForExternalUrls);

            } else {
                redirect = false;
            }

            super.onPageFinished(view, url);
        }
    }

    /**
     * Sends page console output to the app log; returning true marks each message as handled.
     */
    class WebChrome extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

            App.log().info(this, "%s(ln:%s): %s", consoleMessage.messageLevel(), consoleMessage.lineNumber(), consoleMessage.message());

            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            super.onProgressChanged(view, newProgress);
            App.log().debug(this, "Progress Changed");

            // setScrollPercentage is called on every progress update as well as when the page
            // finishes.
            webView.setScrollPercentage();
        }
    }

    /**
     * Both sharing and comments follow the arguments and are on unless turned off.
     */
    @Override
    public boolean shareEnabled() {
        return args().shareEnabled();
    }

    @Override
    public boolean commentsEnabled() {
        return args().commentsEnabled();
    }

    /**
     * Argument wrapper whose every setter writes into the Bundle and returns the builder for
     * chaining. The no-argument constructor defaults to standalone, while Builder(Bundle) wraps an
     * existing Bundle without adding defaults.
     */
    public static class Builder extends Fragment.Builder<ArticleWebView> {

        private final static String KEY_ARTICLE = "article";
        private final static String KEY_RELATED = "related";
        private final static String KEY_COMMENTS_ENABLED = "commentsEnabled";
        private final static String KEY_SHARE_ENABLED = "shareEnabled";
        private final static String KEY_STAND_ALONE = "standAlone";
        private final static String KEY_PGNO = "pgNo";
        private final static String KEY_PGSZ = "pageSize";
        private final static String KEY_CATID = "categoryId";
        private final static String KEY_FEATURED_AD = "featuredAd";
        private static final String KEY_PAGE_TEMPLATE = "usePageTemplate";
        private static final String KEY_ARTICLE_ID = "articleId";
        private static final String KEY_ADURL = "adUrl";
        private final static String KEY_SHOWKEYWORDS = "showKeywords";
        private static final String KEY_DATE_STAMP_ENABLED = "dateStampEnabled";

        /**
         * Cache of the deserialized article, so the JSON in the Bundle is parsed at most once per
         * builder.
         */
        private Article article;

        public Builder() {
            setStandAlone(true);
        }

        public boolean isStandAlone() {
            return bundle.getBoolean(KEY_STAND_ALONE);
        }

        public Builder setStandAlone(boolean standAlone) {
            bundle.putBoolean(KEY_STAND_ALONE, standAlone);
            return this;
        }

        /**
         * Returns the cached article, or deserializes it from the Bundle on first call and keeps
         * the result.
         */
        public Article getArticle() {

            if (article != null) {
                return article;
            }

            return article = App.deserialize(bundle.getString(KEY_ARTICLE), Article.class);
        }

        /**
         * Stores the article both as the cached object and as serialized text, so it survives in
         * the Bundle.
         */
        public Builder setArticle(Article article) {

            this.article = article;

            bundle.putString(KEY_ARTICLE, App.serialize(article));

            return this;
        }

        public String getCategotyId() {
            return bundle.getString(KEY_CATID);
        }

        public Builder setCategotyId(String categotyId) {
            bundle.putString(KEY_CATID, categotyId);
            return this;
        }

        /**
         * Page number and size default to -1, which hides the page label in both templates.
         */
        public int getPageNo() {
            return bundle.getInt(KEY_PGNO, -1);
        }

        public Builder setPageNo(int pageNo) {
            bundle.putInt(KEY_PGNO, pageNo);
            return this;
        }

        public int getPageSize() {
            return bundle.getInt(KEY_PGSZ, -1);
        }

        public Builder setPageSize(int pageSize) {
            bundle.putInt(KEY_PGSZ, pageSize);
            return this;
        }

        /**
         * Related articles, featured ads, comments, sharing, keywords and the date stamp all
         * default to on when their key is missing.
         */
        public boolean relatedEnabled() {
            return bundle.getBoolean(KEY_RELATED, true);
        }

        public Builder relatedEnabled(boolean value) {
            bundle.putBoolean(KEY_RELATED, value);
            return this;
        }

        public boolean featuredAdEnabled() {
            return bundle.getBoolean(KEY_FEATURED_AD, true);
        }

        public Builder featuredAdEnabled(boolean value) {
            bundle.putBoolean(KEY_FEATURED_AD, value);
            return this;
        }

        public boolean commentsEnabled() {
            return bundle.getBoolean(KEY_COMMENTS_ENABLED, true);
        }

        public Builder commentsEnabled(boolean value) {
            bundle.putBoolean(KEY_COMMENTS_ENABLED, value);
            return this;
        }

        public boolean shareEnabled() {
            return bundle.getBoolean(KEY_SHARE_ENABLED, true);
        }

        public Builder shareEnabled(boolean value) {
            bundle.putBoolean(KEY_SHARE_ENABLED, value);
            return this;
        }

        public boolean usePageTemplate() {
            // With no explicit value, the choice of template comes from the app configuration.
            return bundle.getBoolean(KEY_PAGE_TEMPLATE, CmsApp.config().getUseNewArticleTemplate());
        }

        public Builder usePageTemplate(boolean use) {
            bundle.putBoolean(KEY_PAGE_TEMPLATE, use);
            return this;
        }

        public String articleId() {
            return bundle.getString(KEY_ARTICLE_ID);
        }

        public Builder articleId(String id) {
            bundle.putString(KEY_ARTICLE_ID, id);
            return this;
        }

        /**
         * Wraps an existing Bundle. The standalone key is not defaulted here, so an unset key
         * reads as false.
         */
        public Builder(Bundle bundle) {
            super(bundle);
        }

        public String adUrl() {
            return bundle.getString(KEY_ADURL);
        }

        public Builder adUrl(String adUrl) {
            bundle.putString(KEY_ADURL, adUrl);
            return this;
        }

        public boolean showKeywords() {
            return bundle.getBoolean(KEY_SHOWKEYWORDS, true);
        }

        public Builder showKeywords(boolean showKeywords) {
            bundle.putBoolean(KEY_SHOWKEYWORDS, showKeywords);
            return this;
        }

        public Builder dateStampEnabled(boolean value){
            bundle.putBoolean(KEY_DATE_STAMP_ENABLED, value);
            return this;
        }

        public boolean dateStampEnabled(){
            return bundle.getBoolean(KEY_DATE_STAMP_ENABLED, true);
        }
    }
}
