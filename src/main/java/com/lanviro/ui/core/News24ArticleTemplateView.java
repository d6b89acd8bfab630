/*
 * Shows an article in a web view placed inside a scroll view, adds a top sticky banner and an
 * interstitial advert, and appends a section of Outbrain recommendations below the article. The
 * native side and the page talk both ways: scroll changes and viewport height are pushed to page
 * script through javascript: URLs, and the page calls back through the @JavascriptInterface
 * methods, each of which moves its work onto the UI thread. applyTemplate requests the adverts,
 * reads the show-outbrain flag and then hands over to the base template. When
 * initialiseOutbrainContent runs, it fetches recommendations, splits them into paid and organic
 * lists and then sets which sections are visible. A tapped recommendation opens either an in-app
 * article or an external tab or browser.
 */
package com.lanviro.ui.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.StringUtils;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.Ui;
import com.miritix.ads.AdConfig;
import com.miritix.ads.AdManager;
import com.miritix.ads.InterstitialAds;
import com.miritix.app.App;
import com.miritix.cms.ArticleUtils;
import com.miritix.cms.Cms;
import com.miritix.services.AdSettings;
import com.miritix.services.Article;
import com.miritix.ui.Analytics;
import com.miritix.ui.CmsApp;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.GalleryView;
import com.miritix.ui.articles.ArticleMenuBuilder;
import com.miritix.ui.articles.ArticleTemplateView;
import com.miritix.ui.articles.LoadErrorScreenUtil;
import com.miritix.ui.articles.ViewBinder;
import com.miritix.ui.config.DeepLinkRoute;
import com.outbrain.OBSDK.Entities.OBRecommendation;
import com.outbrain.OBSDK.Entities.OBRecommendationsResponse;
import com.outbrain.OBSDK.FetchRecommendations.OBRequest;
import com.outbrain.OBSDK.FetchRecommendations.RecommendationsListener;
import com.outbrain.OBSDK.Outbrain;
import com.outbrain.OBSDK.Viewability.OBTextView;
import com.taldato.articletemplates.GalleryImage;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import tfr.ResolveResponse;
import tfr.UrlResolverService;

/**
 * Implements the interstitial callback so that onInterstitialAdvertShow can record that the advert
 * was shown and stop onResume from asking for another one.
 */
@Layout(name = "news24_article_webview")
public class News24ArticleTemplateView extends ArticleTemplateView implements InterstitialAds.InterstitialAdLoadCallback {
    /**
     * Extended-property key that controls the recommendation section; its value is compared to
     * "true" ignoring case, and a missing key means the section is shown.
     */
    private static final String KEY_SHOW_OUTBRAIN = "show-outbrain";
    private static final String KEY_VALUE_TRUE = "true";

    @InjectView(name = "grp_outbrain_organic")
    private Group outbrainOrganicGroup;

    @InjectView(name = "grp_outbrain_paid")
    private Group outbrainPaidGroup;

    @InjectView(name = "scrollview")
    private ScrollView scrollView;

    @InjectView(name = "outbrain_organic_ct")
    private LinearLayout outbrainOrganicCt;

    @InjectView(name = "outbrain_paid_ct")
    private LinearLayout outbrainPaidCt;

    @InjectView(name = "outbrain_ct")
    private ConstraintLayout outbrainMainCt;

    @InjectView(name = "grp_outbrain_branding_paid_ct")
    private Group outbrainBrandingPaidCt;

    @InjectView(name = "new_post_button")
    protected Button newPost;

    @InjectView
    protected ViewGroup topBannerAdvert;

    /**
     * Set once the sticky banner has been created, so a later applyTemplate call on the same
     * instance does not add a second banner.
     */
    private boolean bannerAdsLoaded;

    /**
     * The same widget id is used for the recommendation request and for registering the branding
     * text views, so both refer to one widget.
     */
    private final String outbrainWidgetId = "SDK_2";
    /**
     * The cap applies to paid and organic items separately, so at most 12 items are added in
     * total.
     */
    private final int OUTBRAIN_RECOMMENDATION_SECTION_LIMIT = 6;

    /**
     * Overwritten by applyTemplate from the article's extended properties and read when
     * recommendations arrive.
     */
    private boolean shouldShowOutbrain = true;

    /**
     * Stays false until an interstitial is shown; while it is false each onResume asks for the
     * advert again.
     */
    private boolean didInterstitialAdvertShow;
    /**
     * Guards loadInterstitialAdvert against overlapping requests; onStop and
     * onInterstitialAdvertShow clear it.
     */
    private boolean isRequestingInterstitial;
    /**
     * True while an organic recommendation URL is being resolved; further taps are ignored until
     * the resolver answers.
     */
    private boolean isResolving;
    private boolean isOutbrainShowing;

    private OBRecommendationsResponse recommendations;

    /**
     * Total number of recommendations returned, including the ones dropped by the per-section cap.
     */
    private int numberOfOutbrainRecommendations;
    /**
     * Incremented as each item is added to its container; showOutbrain reads the paid and organic
     * counts to choose which groups and branding to show.
     */
    private int organicRecommendationCount;
    private int paidRecommendationCount;

    private final String APP_CHROME_PACKAGE_NAME = "com.android.chrome";
    /**
     * Scroll offset saved when a full-screen video opens and restored after it closes.
     */
    private int scrollPosition;
    /**
     * Visible height of the scroll view in dp, measured lazily; 0 means it has not been measured
     * yet, and that 0 is also what the scroll script receives until then.
     */
    private float relativeVisibleWebViewWindowHeight = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Activity activity = getActivity();

        // Locks phones to portrait; tablets keep free rotation. The finishing check avoids
        // changing orientation on an activity that is closing.
        if(!App.isTablet() && activity != null && !activity.isFinishing()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Converts scrollY from pixels to dp before calling the page, matching the dp viewport
        // height; for example scrollY 900 at density 3.0 is sent as 300.0.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener()
        {
            @Override
            public void onScrollChanged()
            {
                if(News24ArticleTemplateView.this.getWebView() != null) {
                    News24ArticleTemplateView.this.getWebView().loadUrl("javascript:window.performScroll(" + relativeVisibleWebViewWindowHeight + ", " + (scrollView.getScrollY() / getResources().getDisplayMetrics().density) + ");");
                }
            }
        });

        // Hides the button and the loading view, then asks the page to fetch its new posts; the
        // page answers through newPostsLoaded, which scrolls back to the top.
        newPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingView.setVisibility(View.GONE);
                newPost.setVisibility(View.GONE);
                if(News24ArticleTemplateView.this.getWebView() != null) {
                    News24ArticleTemplateView.this.getWebView().loadUrl("javascript:window.loadNewPosts();");
                }
            }
        });
    }

    /**
     * Page script calls this on a WebView thread rather than the UI thread, so the measuring and
     * loadUrl work is posted to the UI thread.
     */
    @JavascriptInterface
    public void getRelativeViewportHeight() {
        Ui.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setRelativeVisibleWebViewWindowHeight();

            }
        });
    }

    /**
     * The drawing rect of the scroll view covers its visible area; its height is measured once and
     * cached, and later calls resend the cached value. For example 1920 px at density 3.0 gives
     * 640.0.
     */
    private void setRelativeVisibleWebViewWindowHeight() {
        if(this.getWebView() != null && scrollView != null) {
            if(relativeVisibleWebViewWindowHeight == 0) {
                Rect scrollBounds = new Rect();
                scrollView.getDrawingRect(scrollBounds);
                int height = scrollBounds.bottom - scrollBounds.top;
                relativeVisibleWebViewWindowHeight = height / getResources().getDisplayMetrics().density;
            }

            this.getWebView().loadUrl("javascript:window.setViewportActualHeight(" + relativeVisibleWebViewWindowHeight + ");");
        }
    }

    /**
     * Called by page script when new posts are available; the button is shown on the UI thread.
     */
    @JavascriptInterface
    public void showNewPostsButton() {
        Ui.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                newPost.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Called by page script after loadNewPosts has finished, so the reader sees the new posts at
     * the top.
     */
    @JavascriptInterface
    public void newPostsLoaded() {
        Ui.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
    }

    /**
     * Returns quietly when interstitials are disabled, when the article or context is missing, or
     * when either the zone or the ad unit id is empty. The flag is set only after every check
     * passes, so a skipped call never blocks a later one.
     */
    private synchronized void loadInterstitialAdvert(Article article) {
        if (isRequestingInterstitial) {
            return;
        }

        final AdConfig adConfig = CmsApp.config().getAdConfig();

        if (adConfig == null || !adConfig.isEnableArticleInterstitial() || article == null) {
            return;
        }

        String adUnitId = adConfig.getArticleInterstitialKeyword();
        // Starts empty so that an article with no ad settings ends at the empty-zone check below.
        String dfpZone = "";
        AdSettings adSettings = article.getAdSettings();

        if (adSettings != null) {
            dfpZone = adSettings.getDfpZone();
        }

        if (StringUtils.isEmpty(dfpZone) || StringUtils.isEmpty(adUnitId) || getContext() == null) {
            return;
        }

        isRequestingInterstitial = true;
        InterstitialAds.request(dfpZone, adUnitId, this, this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Retries the interstitial when the user comes back before it was shown, for example after
        // leaving the app while it was still loading.
        if (!didInterstitialAdvertShow && article != null) {
            App.log().debug(this, "Advert did not display to the user. Requesting Interstitial advert");
            loadInterstitialAdvert(article);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the flag lets the request in onResume go ahead after the fragment comes back to
        // the foreground.
        isRequestingInterstitial = false;
    }

    @Override
    public void onInterstitialAdvertShow() {
        didInterstitialAdvertShow = true;
        isRequestingInterstitial = false;
    }

    /**
     * On entering full screen the scroll offset is saved; on leaving, it is restored after 500 ms
     * and, if it still differs, set again after 1000 ms.
     */
    @Override
    public void showFullScreenVideo(boolean show) {
        super.showFullScreenVideo(show);

        if (!show) {
            Ui.runLater(new Runnable() {
                @Override
                public void run() {
                    // The delayed task can run after the fragment has gone, so it does nothing
                    // unless the activity and scroll view are still there.
                    if (getActivity() == null || getActivity().isFinishing() || scrollView == null) {
                        return;
                    }

                    scrollView.setScrollY(scrollPosition);
                }
            }, 500);

            Ui.runLater(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null || getActivity().isFinishing() || scrollView == null || scrollView.getScrollY() == scrollPosition) {
                        return;
                    }

                    scrollView.setScrollY(scrollPosition);
                }
            }, 1000);
        } else {
            scrollPosition = scrollView.getScrollY();
        }
    }

    @Override
    public void loadArticleFromServer(String articleId) {
        try {
            // The article is fetched asynchronously, and the callbacks below may arrive after the
            // view has been torn down.
            Cms.instance().articleService().getArticle(articleId, new Ui.Callback<Article>(getActivity()) {
                @Override
                public void success(final Article articleResult) {
                    // The view was destroyed before the response arrived, so no UI is touched.
                    if (!hasView) return;

                    // For push-opened articles, the brand and category are split out of the
                    // breadcrumb and lowercased before they are tracked.
                    if(args().isPushNotification()){
                        String brand = ArticleUtils.getSiteNameFromBreadcrumb(articleResult.getCategoryBreadCrumb()).toLowerCase();
                        String category = ArticleUtils.removeSiteNameFromBreadcrumb(articleResult.getCategoryBreadCrumb()).toLowerCase();
                        Analytics.trackEvent( "article_opened_from_push", new Analytics.AnalyticsBuilder().addTrackingParam("item_id", articleResult.getArticleId()).addTrackingParam("item_brand", brand).addTrackingParam("item_category", category).bundle() );
                    }
                    // The result is stored before the template is applied, and the loading view is
                    // hidden only after that.
                    setArticle(articleResult);
                    applyTemplate(articleResult);

                    loadingView.setVisibility(View.GONE);
                }

                @Override
                public void failure(final Throwable error) {
                    // The error is logged before the hasView check, so failures are recorded even
                    // when the view has already gone.
                    App.log().error(News24ArticleTemplateView.this, error);

                    if (!hasView) return;

                    loadingView.setVisibility(View.GONE);

                    // The error screen is posted to the activity's UI thread.
                    Runnable onUi = new Runnable() {
                        @Override
                        public void run() {
                            LoadErrorScreenUtil.loadErrorMessage(error);
                        }
                    };

                    getActivity().runOnUiThread(onUi);

                }
            });
        } catch (Exception ex) {
            // Catches exceptions thrown while the request is being set up; failures of the request
            // itself go to failure above.
            App.log().error(this, ex);
        }
    }

    @Override
    public void applyTemplate(Article article) {

        // Both adverts are requested before the base template runs; loadInterstitialAdvert does
        // nothing while a request is already pending.
        loadInterstitialAdvert(article);
        loadStickyBanners(article);

        // "TRUE" or "true" shows the section, any other value such as "false" or "" hides it, and
        // no key at all shows it.
        if (article.getExtendedProperties() != null && !article.getExtendedProperties().isEmpty() && article.getExtendedProperties().containsKey(KEY_SHOW_OUTBRAIN)) {
            if (article.getExtendedProperties().get(KEY_SHOW_OUTBRAIN).equalsIgnoreCase(KEY_VALUE_TRUE)) {
                this.shouldShowOutbrain = true;
            } else {
                this.shouldShowOutbrain = false;
                App.log().debug(this, "Outbrain - not displaying recommendations %s", article.getTitle());
            }
        } else {
            this.shouldShowOutbrain = true;
        }

        // Called last, so the flag is already set when the base template starts.
        super.applyTemplate(article);
    }

    /**
     * Does nothing unless the fragment is attached to a live activity. When shown, the paid group
     * with its branding and the organic group each become visible only if they have at least one
     * item.
     */
    private void showOutbrain(boolean showOutbrain) {
        App.log().debug(this, "Outbrain - displaying recommendations %s %s", showOutbrain, article.getTitle());

        if (!this.isAdded() || isDetached() || getActivity() == null || getActivity().isFinishing() || outbrainMainCt == null) {
            return;
        }

        if (showOutbrain) {
            outbrainMainCt.setVisibility(View.VISIBLE);
            isOutbrainShowing = true;

            if (paidRecommendationCount > 0) {
                outbrainPaidGroup.setVisibility(View.VISIBLE);
                outbrainBrandingPaidCt.setVisibility(View.VISIBLE);

                // The paid branding logo and label get the about-page click handler only when both
                // views exist in the layout.
                View logo = outbrainMainCt.findViewById(R.id.outbrain_logo);
                OBTextView recommendationText = outbrainMainCt.findViewById(R.id.outbrain_recommended);

                if (logo != null && recommendationText != null) {
                    Outbrain.registerOBTextView(recommendationText, outbrainWidgetId, article.getArticleURL());

                    setOutbrainBrandingClickEvent(logo);
                    setOutbrainBrandingClickEvent(recommendationText);
                }

            } else {
                outbrainPaidGroup.setVisibility(View.GONE);
                outbrainBrandingPaidCt.setVisibility(View.GONE);
            }

            //Show organic branding only when there are no paid recommendations
            if (organicRecommendationCount > 0) {
                outbrainOrganicGroup.setVisibility(View.VISIBLE);

                if (paidRecommendationCount == 0) {
                    View fallbackOrganicCt = outbrainMainCt.findViewById(R.id.fallback_outbrain_branding);
                    if (fallbackOrganicCt != null) {
                        fallbackOrganicCt.setVisibility(View.VISIBLE);
                        OBTextView fallbackOrganicText = fallbackOrganicCt.findViewById(R.id.fallack_outbrain_recommended);
                        Outbrain.registerOBTextView(fallbackOrganicText, outbrainWidgetId, article.getArticleURL());

                        setOutbrainBrandingClickEvent(fallbackOrganicCt);
                    }
                }
            } else {
                outbrainOrganicGroup.setVisibility(View.GONE);

            }

        } else {
            outbrainMainCt.setVisibility(View.GONE);
            isOutbrainShowing = false;
        }
    }

    /**
     * The about URL is looked up once, when the listener is bound. Taps go through the same path
     * as paid items, including its analytics event.
     */
    public void setOutbrainBrandingClickEvent(View view) {
        if (getContext() == null) {
            return;
        }
        final String url = Outbrain.getOutbrainAboutURL(getContext());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPaidForRecommendationInCustomTab(url);
            }
        });
    }

    /**
     * Returns without changing visibility when there is no article or its URL is empty. Otherwise
     * recommendations are requested, and the result either builds and shows the section or hides
     * it.
     */
    @Override
    public void initialiseOutbrainContent() {
        String articleURL = "";

        if (article != null) {
            articleURL = article.getArticleURL();
        }

        if (TextUtils.isEmpty(articleURL)) {
            return;
        }

        /**
         * No recommendations can be requested if the articleUrl is null or ""
         */
        App.log().debug(this, "Outbrain - initialising %s", article.getTitle());

        OBRequest recommendationRequest = new OBRequest(articleURL, outbrainWidgetId);

        Outbrain.fetchRecommendations(recommendationRequest, new RecommendationsListener() {
            @Override
            public void onOutbrainRecommendationsSuccess(OBRecommendationsResponse response) {
                App.log().debug(this, "Outbrain - Recommendation request complete with %s for %s", response.getAll().size(), article.getTitle());
                // The whole response is kept, and the items are then built into views.
                recommendations = response;
                extractAndGenerateRecommendations(response);
            }

            @Override
            public void onOutbrainRecommendationsFailure(Exception e) {
                App.log().debug(this, "Outbrain - Unable to create Outbrain recommendation section %s", article.getTitle());
                // A failed request hides the recommendation section.
                showOutbrain(false);
            }
        });

    }

    /**
     * Every returned item is offered to the router, which drops items past each section's cap. The
     * section is shown only when the flag allows it and at least one item came back. For example,
     * 10 paid items give six paid views and a count of 10.
     */
    private void extractAndGenerateRecommendations(OBRecommendationsResponse recommendations) {
        numberOfOutbrainRecommendations = recommendations.getAll().size();

        for (int i = 0; i < numberOfOutbrainRecommendations; i++) {
            OBRecommendation recommendation = recommendations.get(i);

            createAndAddRecommendationUiItemToContainer(recommendation);
        }

        App.log().debug(this, "Outbrain - %s recommendations for %s and client finished loading %s", numberOfOutbrainRecommendations, article.getTitle(), getWebClient().isLoadingFinished());

        boolean show = shouldShowOutbrain && numberOfOutbrainRecommendations > 0;

        showOutbrain(show);
    }

    /**
     * Routes each item by its paid flag, and once a section holds six items further items of that
     * kind are skipped. For example 8 paid and 3 organic add 6 paid and 3 organic views.
     */
    private void createAndAddRecommendationUiItemToContainer(final OBRecommendation recommendation) {

        if (recommendation.isPaid() && paidRecommendationCount < OUTBRAIN_RECOMMENDATION_SECTION_LIMIT) {
            paidRecommendationCount++;
            View paidItem = createPaidForRecommendation(recommendation);
            outbrainPaidCt.addView(paidItem, outbrainPaidCt.getChildCount());
        } else if (!recommendation.isPaid() && organicRecommendationCount < OUTBRAIN_RECOMMENDATION_SECTION_LIMIT) {
            organicRecommendationCount++;
            View organicItem = createOrganicRecommendation(recommendation);
            outbrainOrganicCt.addView(organicItem, outbrainOrganicCt.getChildCount());
        }
    }

    /**
     * Falls back to the application context when the fragment is detached. Inflating with the
     * container but not attaching gives the right layout params, and the caller appends the view
     * at the end.
     */
    private View createOrganicRecommendation(OBRecommendation obRecommendation) {
        String organicContent = obRecommendation.getContent();
        Context context = getActivity();
        if (context == null) {
            context = News24App.instance();
        }
        View organicRecommendation = LayoutInflater.from(context).inflate(R.layout.outbrain_organic_item, outbrainOrganicCt, false);

        ViewBinder.bind(organicRecommendation).text(R.id.title, organicContent);
        // The recommendation is stored as the view's tag, and the click listener reads it back to
        // get the target URL.
        organicRecommendation.setTag(obRecommendation);
        organicRecommendation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String articleURL = Outbrain.getUrl((OBRecommendation) view.getTag());
                openOutbrainArticle(articleURL);

                App.log().debug(this, "Outbrain organic recommendation selected %s", articleURL);
            }
        });

        return organicRecommendation;
    }

    /**
     * Binds title and source, loads the thumbnail only when its URL is non-empty, and for RTB
     * items with a disclosure icon binds the icon and its own click target.
     */
    private View createPaidForRecommendation(final OBRecommendation obRecommendation) {
        String content = obRecommendation.getContent();
        String source = obRecommendation.getSourceName();
        String image = "";

        if (obRecommendation.getThumbnail() != null) {
            image = obRecommendation.getThumbnail().getUrl();
        }
        Context context = getActivity();
        if (context == null) {
            context = News24App.instance();
        }
        View paidItemLayout = LayoutInflater.from(context).inflate(R.layout.outbrain_item, outbrainPaidCt, false);

        ViewBinder.bind(paidItemLayout).text(R.id.title, content);
        ViewBinder.bind(paidItemLayout).text(R.id.source, source);

        if (!TextUtils.isEmpty(image)) {
            ViewBinder.bind(paidItemLayout).image(R.id.image, image);
        }

        if (obRecommendation.isRTB() && !TextUtils.isEmpty(obRecommendation.getDisclosure().getIconUrl())) {
            ViewBinder.bind(paidItemLayout).image(R.id.outbrain_rec_disclosure_image_view, obRecommendation.getDisclosure().getIconUrl());

            ImageView disclosureImgView = (ImageView) paidItemLayout.findViewById(R.id.outbrain_rec_disclosure_image_view);

            if (disclosureImgView != null) {
                disclosureImgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap on the disclosure icon opens the disclosure's click URL instead of
                        // the recommended item.
                        openPaidForRecommendationInCustomTab(obRecommendation.getDisclosure().getClickUrl());
                    }
                });
            }
        }

        paidItemLayout.setTag(obRecommendation);
        paidItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = Outbrain.getUrl((OBRecommendation) view.getTag());
                openPaidForRecommendationInCustomTab(url);
                App.log().debug(this, url);
            }
        });

        return paidItemLayout;
    }

    /**
     * Does nothing if the activity is missing or finishing. Otherwise it records the click, then
     * uses a plain VIEW intent when the browser package is not installed or nothing can handle the
     * Custom Tab intent, and a Custom Tab otherwise.
     */
    private void openPaidForRecommendationInCustomTab(String url) {
        final Activity activity = getActivity();

        if (activity == null || activity.isFinishing()) {
            return;
        }

        if(!News24App.isTablet()){
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Analytics.trackEvent("article_detail_promo_paid_story_open", new Analytics.AnalyticsBuilder().addTrackingParam("promo_story_url", url).bundle());

        Uri outbrainUri = Uri.parse(url);

        if (!DeepLinkRoute.isPackageInstalled(APP_CHROME_PACKAGE_NAME, activity)) {
            openOutbrainContentInWebview(outbrainUri);
            return;
        }

        CustomTabsIntent.Builder customContentTabsBuilder = new CustomTabsIntent.Builder();
        customContentTabsBuilder.setToolbarColor(ContextCompat.getColor(activity, R.color.lightgrey));
        customContentTabsBuilder.setStartAnimations(activity, R.anim.slide_in_right, R.anim.slide_out_left);
        customContentTabsBuilder.setExitAnimations(activity, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        CustomTabsIntent customTabsIntent = customContentTabsBuilder.build();

        // Lists the activities that can handle the Custom Tab intent; an empty list leads to the
        // VIEW intent fallback.
        List<ResolveInfo> customTabApp = activity.getPackageManager().queryIntentActivities(customTabsIntent.intent, 0);

        try {
            //An installed app can handle the custom tab intent
            if (customTabApp.size() > 0) {
                customTabsIntent.launchUrl(activity, outbrainUri);
            } else {
                //Fall back to a plain VIEW intent
                openOutbrainContentInWebview(outbrainUri);
            }
        } catch (Exception ex) {
            // Exceptions raised while launching are only logged, and the user stays on the
            // article.
            App.log().debug(News24ArticleTemplateView.this, "Chrome Custom Tab error. %s", ex.getMessage());
        }
    }

    /**
     * Hands the URI to whichever installed app handles ACTION_VIEW.
     */
    private void openOutbrainContentInWebview(Uri uri) {
        Intent launchBrowser = new Intent();
        launchBrowser.setAction(Intent.ACTION_VIEW);
        launchBrowser.setData(uri);
        startActivity(launchBrowser);
    }

    @Override
    public void openEmbeddedGallery(List<GalleryImage> galleryItems) {
        //Nothing to do here
    }

    /**
     * The menu is built only once the article is loaded, with comments, share and favourites
     * switched on or off by the fragment arguments.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        Article article = getArticle();
        if (article == null) return;

        App.log().debug(this, "building article menu for %s", article.getArticleId());

        new ArticleMenuBuilder(article, getActivity(), this)
                .comments(args().commentsEnabled())
                .share(args().shareEnabled())
                .favourites(args().favouritesEnabled())
                .build(menu);
    }

    @Override
    public void openCompetitionArticle(Article article) {
        //Nothing to do here
    }

    /**
     * Opens the gallery in a new FragmentViewActivity that hosts GalleryView with the article as
     * its arguments; failures are logged.
     */
    @Override
    public void openGalleryArticle(final Article article){
        try {
            new FragmentViewActivity.Builder()
                    .setTitle(article.getTitle())
                    .setFragmentClass(GalleryView.class)
                    .setArgs(new GalleryView.Builder()
                            .setArticle(article)
                            .bundle())
                    .start(getActivity());
        } catch (Exception ex){
            App.log().error(this, ex);
        }
    }

    /**
     * Resolves an organic recommendation URL. An "article" result opens in-app by id through the
     * web client, and anything else opens in the browser.
     */
    public void openOutbrainArticle(final String articleUrl) {

        App.log().debug(this, "resolving %s", articleUrl);

        UrlResolverService urlResolverService = Cms.instance().svc("", UrlResolverService.class);

        // Taps that arrive while a resolve is still pending are dropped; both callbacks clear the
        // flag.
        if (isResolving) {

            App.log().debug(this, "still resolving %s", articleUrl);

            return;
        }

        isResolving = true;

        urlResolverService.ResolveUrl(articleUrl, new Callback<ResolveResponse>() {
            @Override
            public void success(ResolveResponse resolveResponse, Response response) {
                isResolving = false;

                // The event records both the clicked URL and the id of the article being read.
                Analytics.trackEvent("article_detail_promo_organic_story_open", new Analytics.AnalyticsBuilder().addTrackingParam("related_article_url", articleUrl).addTrackingParam("item_id", article.getArticleId()).bundle());

                if ("article".equals(resolveResponse.getType()) && News24ArticleTemplateView.this.getWebClient() != null) {
                    News24ArticleTemplateView.this.getWebClient().openArticle(resolveResponse.getArticleId());
                } else {
                    final News24App instance = (News24App) News24App.instance();
                    instance.openBrowser(articleUrl, News24ArticleTemplateView.this.getContext());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                isResolving = false;
                App.log().error(this, error);
            }
        });
    }


    /**
     * Creates the top sticky banner only when the article has a non-empty ad zone, and at most
     * once per instance.
     */
    public void loadStickyBanners(Article articleData) {
        if (!bannerAdsLoaded && articleData.getAdSettings() != null && StringUtils.isNotEmpty(articleData.getAdSettings().getDfpZone())) {
            bannerAdsLoaded = true;

            AdManager.createStickyBannerAd(topBannerAdvert, articleData.getAdSettings().getDfpZone(), "top", articleData.getArticleId());
        }
    }

}
