/*
 * Shows one CMS section as a swipeable pager with one tab per category, coloured with the
 * section's colour. afterViewCreated looks up the section from the builder arguments, builds a
 * SectionAdapter and wires the tab strip. Each page selection updates the shared current category
 * `cat`, fires category-view and analytics events, and reloads banner and interstitial ads.
 * getItem briefly swaps `cat` while it builds a page. Route reuses an existing instance, reselects
 * the requested category and lets a WebViewFragment page handle back presses. A config-update
 * event rebuilds the adapter, or leaves for the default route if the fragment is still attached
 * and the section is gone.
 */
package com.lanviro.ui.core;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android24.ui.collectionview.templates.TrackableArticleCollectionView;

import app.EventBus;
import app.StringUtils;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.ResourceManager;
import com.miritix.Ui;
import com.miritix.ads.AdConfig;
import com.miritix.ads.AdManager;
import com.miritix.ads.InterstitialAds;
import com.miritix.analytics.NativeAiTrackingUtil;
import com.miritix.analytics.ScrollCognizantTextview;
import com.miritix.app.App;
import com.miritix.cms.ArticleUtils;
import com.miritix.cms.CmsCategory;
import com.miritix.cms.CmsEvents;
import com.miritix.cms.CmsSection;
import com.miritix.ui.Analytics;
import com.miritix.ui.BaseSectionView;
import com.miritix.ui.CmsApp;
import com.miritix.ui.SidebarActivity;
import com.miritix.ui.articles.ArticleViewManager;
import com.miritix.ui.cms.CmsAppConfig;
import com.miritix.ui.config.SectionRoute;
import com.miritix.ui.config.WebViewFragment;
import com.miritix.ui.nav.NavigateBackInterceptor;
import com.miritix.ui.nav.NavigationController;
import com.astuetz.PagerSlidingTabStrip_2;
import com.velnotor.livescoring.ui.LiveScoringFragment;
import com.velnotor.livescoring.ui.SportType;
import com.lanviro.citypress.CitypressHeader;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@Layout(R.layout.sectionview)
public class SectionView extends BaseSectionView implements InterstitialAds.InterstitialAdLoadCallback {

    /**
     * Same key text as Builder's section key, so onReuseView reads the section id from the
     * fragment's own arguments.
     */
    private static final String KEY_CATEGORY_SECTION = "section";
    /**
     * Written by saveCurrentCategoryUrl and read back in onReuseView to find the category that was
     * last shown.
     */
    private static final String KEY_CATEGORY_URL = "cat_url";
    private static final String KEY_CLASS = "class";
    /**
     * Key in a category's extras that holds the page URL for ExternalUrl categories.
     */
    private static final String KEY_EXTERNAL_URL = "url";

    private static final String TAG = SectionView.class.getSimpleName();
    /**
     * Fired by getItem with a CreateEventArgs before each page fragment is built; the class name
     * prefix keeps the event name unique.
     */
    private static final String EVENT_CREATE_ITEM             = SectionView.class.getName() + ".create-item";

    @InjectView
    CustomViewPager                   pager;
    @InjectView
    PagerSlidingTabStrip_2            tabs;
    @InjectView
    protected ViewGroup               topBannerAdvert;
    @InjectView
    CitypressHeader citypressHeader;

    /**
     * Resolved from the section id in afterViewCreated and looked up again on every config update.
     */
    private CmsSection section;
    /**
     * Category of the selected tab, null until one is chosen; the ad loaders read it to get the ad
     * zone.
     */
    private CmsCategory cat;

    /**
     * Id of the last page selected in onPageSelected, used to reselect that tab after the adapter
     * is rebuilt.
     */
    private String category;
    /**
     * Guard so loadStickyBanners creates one banner per category; onPageSelected clears it.
     */
    private boolean bannerAdsLoaded;

    /**
     * Index of the last selected page; interceptBack looks its fragment up in fragCache, and
     * onPageSelected reports the page being left.
     */
    private int currentPagerIndex = 0;
    private SectionAdapter pagerAdapter;
    /**
     * Set by the interstitial callback; once true, onResume stops requesting interstitials for
     * this instance.
     */
    private boolean didInterstitialAdvertShow;

    public CmsSection getSection() {
        return section;
    }

    public void setSection(CmsSection section) {
        this.section = section;
    }

    @Override
    public ViewPager getViewPager() {
        return pager;
    }

    /**
     * Keeps this view's arguments in a Bundle: section id, whether to recolour the action bar, and
     * the category id to open.
     */
    public static class Builder extends com.miritix.app.Fragment.Builder<SectionView> {
        private static final String KEY_SECTION       = "section";
        private static final String KEY_UPDATE_ACTIONBAR = "updateActionbar";
        private static final String KEY_SELECTED       = "selected";

        public Builder() {
        }

        public Builder(Bundle bundle) {
            super(bundle);
        }

        public String section() {
            return bundle.getString(KEY_SECTION);
        }

        public Builder section(String section) {
            this.bundle.putString(KEY_SECTION, section);
            return this;
        }

        public boolean updateActionBar() {
            return bundle.getBoolean(KEY_UPDATE_ACTIONBAR);
        }

        public Builder updateActionBar(boolean update) {
            this.bundle.putBoolean(KEY_UPDATE_ACTIONBAR, update);
            return this;
        }

        /**
         * Category id to open; getTabCategoryPosition matches it against category ids
         * case-insensitively.
         */
        public Builder selected(String category) {
            this.bundle.putString(KEY_SELECTED, category);
            return this;
        }

        public String selected() {
            return bundle.getString(KEY_SELECTED);
        }
    }

    @Override
    public Class<?> getBuilderClass() {
        return Builder.class;
    }

    @Override
    public Builder args() {
        return (Builder) super.args();
    }

    /**
     * Navigation route that opens SectionView for the route's section, and intercepts back presses
     * for web pages inside it.
     */
    public static class Route extends SectionRoute implements NavigateBackInterceptor {
        public static final String ROUTE = "section";

        @Override
        public Class<?> getFragmentClass() {
            return SectionView.class;
        }

        @Override
        public boolean route(NavigationController controller, String name, Bundle items) throws Exception {
            // Wraps the incoming items in a Builder, adds the route's section and turns off action
            // bar recolouring for routed views.
            return super.route(controller, name, new Builder(items)
                .section(getSection())
                .updateActionBar(false)
                .bundle());
        }

        /**
         * Runs when an existing SectionView instance is shown again instead of a new one being
         * created.
         */
        @Override
        public void onReuseView(com.miritix.app.Fragment frag, Bundle args) {
            super.onReuseView(frag, args);
            if (frag != null && frag.getActivity() != null) {
                Analytics.setScreenName(frag.getActivity(), "home");
            }

            // The selected category comes from the new route arguments, not from the reused
            // fragment's own arguments.
            Builder newSection = new Builder(getCurrentArgs());
            String category = newSection.selected();

            // The fragment's own arguments still hold the section id and the URL saved by
            // saveCurrentCategoryUrl, so the view event is fired again for the category that was
            // showing; null or empty values become "" before the lookup.
            Bundle catArgs = frag.getArguments();
            if (catArgs != null) {
                String catUrl = catArgs.getString(KEY_CATEGORY_URL);
                String sectionValue = catArgs.getString(KEY_CATEGORY_SECTION);

                if (StringUtils.isEmpty(catUrl)) {
                    catUrl = "";
                }
                if (StringUtils.isEmpty(sectionValue)) {
                    sectionValue = "";
                }

                CmsCategory sectionCat = CmsAppConfig.getCategoryFromSection(sectionValue, catUrl);
                if (sectionCat != null) {
                    App.events().trigger(CmsEvents.Category.View, sectionCat);
                }
            }

            // A non-empty selection moves the reused view to that tab; the cast relies on this
            // route always building SectionView fragments.
            if (StringUtils.isNotEmpty(category)) {
                ((SectionView) frag).navigateTo(category);
                App.log().debug(TAG, "onReuseView and selected is %s", category);
            }
        }

        @Override
        public boolean interceptBack(NavigationController controller) {
            // Only a WebViewFragment on the current page can take the back press, for example to
            // go back in its own history. A missing or garbage-collected cache entry, or any other
            // page type, returns false so normal back navigation runs.
            SectionView sectionView = (SectionView) controller.currentView();
            int pagerIndex = sectionView.currentPagerIndex;
            WeakReference<Fragment> fragRef = sectionView.pagerAdapter.fragCache.get(pagerIndex);

            if (fragRef != null && fragRef.get() != null) {
                Fragment frag = fragRef.get();
                if (frag instanceof WebViewFragment) {
                    return ((WebViewFragment)frag).onBackPressed();
                }
            }
            return false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() != null) {
            Analytics.setScreenName(getActivity(), "home");
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void afterViewCreated(View view) {
        super.afterViewCreated(view);

        section = CmsApp.config().section(args().section());
        App.log().debug(this, "Section: %s %s", args().section(), section);

        // One page on each side is kept alive, so getItem also runs for offscreen neighbours; that
        // is why getItem restores `cat`.
        pager.setOffscreenPageLimit(1);

        // Expects the config to hold this section id and its colour string to be in a format
        // Color.parseColor accepts; otherwise this line throws.
        int sectionColor = Color.parseColor(section.getColor());
        pagerAdapter = createPagerAdapter();
        pager.setAdapter(pagerAdapter);

        addAdSwipeEventListeners();

        tabs.setIndicatorColor(Color.parseColor("#FFFFFF"));
        tabs.setTextColor(Color.parseColor("#FFFFFF"));
        // ARGB value: alpha 0x48 gives a translucent white divider.
        tabs.setDividerColor(Color.parseColor("#48FFFFFF"));
        tabs.setBackgroundColor(sectionColor);
        tabs.setViewPager(pager);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageScrollStateChanged(int state) {
                // Marks the pager as scrolling while it is being dragged or settling.
                ScrollCognizantTextview.isViewPagerScrolling = (state == ViewPager.SCROLL_STATE_DRAGGING || state == ViewPager.SCROLL_STATE_SETTLING);
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                // Reports the category of the page being left, using the old index before it is
                // overwritten; moving from page 0 to 2 sends category 0.
                if (position!=currentPagerIndex)
                    App.events().trigger("article_list_scroll_position",section.getCategories().get(currentPagerIndex));
                currentPagerIndex = position;
                cat = section.getCategories().get(position);
                category = cat.getId();
                // Stored in the arguments so onReuseView can recover this category later.
                saveCurrentCategoryUrl(cat);
                App.log().debug(SectionView.this, "onPageSelected %s %s", position, cat.getId());
                NativeAiTrackingUtil.getInstance().setNativeAiKey(cat);
                App.events().trigger(CmsEvents.Category.View, cat);
                // Brand is the site name taken from the category's breadcrumb URL, category is the
                // rest of that URL, and the full URL is the local app domain joined to it; both
                // text params are lowercased.
                Analytics.trackEvent("content_category_navigated", new Analytics.AnalyticsBuilder()
                        .addTrackingParam("item_brand",
                                ArticleUtils.getSiteNameFromBreadcrumb(cat.getUrl()).toLowerCase())
                        .addTrackingParam("item_category",
                                ArticleUtils.removeSiteNameFromBreadcrumb(cat.getUrl()).toLowerCase())
                        .addTrackingParam("item_full_url",
                                String.format("%s/%s", App.string(R.string.localAppDomain), cat.getUrl()))
                        .bundle());

                // Clearing the flag and hiding the old banner lets loadStickyBanners create a
                // banner for the new category's ad zone.
                bannerAdsLoaded = false;
                if (topBannerAdvert != null) {
                    topBannerAdvert.setVisibility(View.GONE);
                }
                loadStickyBanners();
                loadInterstitialAdvert();
                App.log().debug(this, "Firebase Analytics calculate scroll index and track");
            }
        });

        // Only set when a Builder asks for it; Route always passes false, so routed views leave
        // the action bar alone.
        if (args().updateActionBar()) {
            ActionBar bar = activity().actionBar();
            if (bar != null) {
                bar.setBackgroundDrawable(new ColorDrawable(sectionColor));
                bar.setTitle(Html.fromHtml("<font color=#FFFFF>" + section.getName() + "</font>"));
                if (ResourceManager.isImageResource(section.getLogo())) {
                    bar.setIcon(ResourceManager.getImageResource(section.getLogo()));
                }
            }

            SystemBarTintManager tintManager = activity().service(SystemBarTintManager.class);
            if (tintManager != null) {
                App.log().debug(this, "setting systembar tint color %s", section.getColor());
                tintManager.setTintColor(sectionColor);
            }
        }

        // Jumping to the selected tab here fires onPageSelected, which sets cat, unless the target
        // is page 0.
        if(args().selected()!=null){
            navigateTo(args().selected());
        }
        // Staying on the first tab (no selection, or one that maps to it) fires no onPageSelected,
        // so the first category is used here. This requires the section to have at least one
        // category, or get(0) throws.
        if(pager.getCurrentItem() == 0){
            cat = section.getCategories().get(0);
            NativeAiTrackingUtil.getInstance().setNativeAiKey(cat);
            App.events().trigger(CmsEvents.Category.View, cat);
            Analytics.trackEvent("content_category_navigated", new Analytics.AnalyticsBuilder()
                .addTrackingParam("item_brand", ArticleUtils.getSiteNameFromBreadcrumb(cat.getUrl()).toLowerCase())
                .addTrackingParam("item_category", ArticleUtils.removeSiteNameFromBreadcrumb(cat.getUrl()).toLowerCase())
                .addTrackingParam("item_full_url", String.format("%s/%s", App.string(R.string.localAppDomain), cat.getUrl()))
                .bundle());
            saveCurrentCategoryUrl(cat);
        }

        // The adapter and tabs may only be touched on the UI thread, so the handler posts its work
        // there.
        App.managedEvent(this, "app.config.update.complete", new EventBus.Listener() {
            @Override
            public void onEvent(String name, Object args) {
                Ui.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        section = CmsApp.config().section(args().section());
                        // We are checking if the CMS has returned a section.
                        if(section == null && isAdded() && !isRemoving() && !isDetached()){
                            FragmentActivity activity = getActivity();
                            if(activity instanceof SidebarActivity){
                                NavigationController.from(activity).setShouldRemoveFlagForSection(args().section());
                                ((SidebarActivity)activity).navigateToDefaultRoute();
                            }
                        } else {
                            // A new adapter throws away the old page cache and builds pages from
                            // the refreshed category list; navigateTo then reselects the previous
                            // category by id.
                            pagerAdapter = createPagerAdapter();
                            pager.setAdapter(pagerAdapter);
                            pager.getAdapter().notifyDataSetChanged();
                            tabs.setViewPager(pager);
                            navigateTo(category);
                        }
                    }
                });
            }
        });
    }

    /**
     * Hook so subclasses can supply their own adapter.
     */
    protected SectionAdapter createPagerAdapter() {
        return new SectionAdapter();
    }

    /**
     * Writes into this fragment's argument bundle; a null category or missing arguments leave it
     * unchanged.
     */
    private void saveCurrentCategoryUrl(CmsCategory category) {
        if (getArguments() != null) {
            if (category != null) {
                getArguments().putString(KEY_CATEGORY_URL, category.getUrl());
            }
        }
    }

    public CmsCategory getCategory(){
            return cat;
    }

    /**
     * Ad views post these events to stop or allow page swiping, for example while the user works
     * with an ad; the listeners skip the call if the pager is null.
     */
    private void addAdSwipeEventListeners() {
        App.managedEvent(this, "swipe_disable", new EventBus.Listener() {
            @Override
            public void onEvent(String s, Object o) {
                if (pager != null) {
                    pager.setSwipeable(false);
                    App.log().debug("EventBus advert", "setting swipe to false");
                }
            }
        });

        App.managedEvent(this, "swipe_enable", new EventBus.Listener() {
            @Override
            public void onEvent(String s, Object o) {
                if (pager != null) {
                    App.log().debug("EventBus advert", "setting swipe to true");
                    pager.setSwipeable(true);
                }
            }
        });
    }

    /**
     * Null or empty ids are ignored. An id that no category has resolves to position 0, so the
     * pager moves to the first tab.
     */
    private void navigateTo(String category) {
        if(StringUtils.isNotEmpty(category)) {
            int pageNum = getTabCategoryPosition(category);
            if (pager !=null && pager.getAdapter()!=null &&  pager.getAdapter().getCount()>=pageNum)
                pager.setCurrentItem(getTabCategoryPosition(category));
        }
    }

    /**
     * Linear scan that ignores case, and the last match wins for duplicate ids. With ids
     * ["news","Sport"], "sport" gives 1 and "weather" gives 0. The section must be non-null.
     */
    private int getTabCategoryPosition(String category) {
        int pos = 0;

        for (int i = 0; i <= section.getCategories().size() - 1; i++) {
            if (section.getCategories().get(i).getId().toLowerCase().equals(category.toLowerCase())) {
                pos = i;
            }
        }
        return pos;
    }

    /**
     * Retries the sticky banner, which does nothing if it is already loaded or cat is null. The
     * screen name is set only when this view is visible and its route is current. The citypress
     * header is refreshed, and an interstitial is requested until one has shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadStickyBanners();
        // Track the screen name when this section is the current route.
        NavigationController controller = NavigationController.from(getActivity());
        if(getActivity() != null && isVisible() && controller != null && controller.currentRoute()  != null && controller.currentRoute().route instanceof SectionView.Route){
            App.log().debug(this, "onResume sectionview tracking screen home");
            Analytics.setScreenName(getActivity(), "home");
        }
        if (citypressHeader != null && section !=null) {
            citypressHeader.setCmsSection(section);
            citypressHeader.fetchComponent();
        }

        if(!didInterstitialAdvertShow){
            loadInterstitialAdvert();
        }
    }

    public void loadStickyBanners() {
        // The flag is set before the banner is created, so calls from onResume and page selection
        // create at most one banner per category.
        if (!bannerAdsLoaded && cat != null && StringUtils.isNotEmpty(cat.getAdZone())) {
            bannerAdsLoaded = true;
            AdManager.createStickyBannerAd(topBannerAdvert, cat.getAdZone(), "top");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the static upgrade header state when the section view goes away.
        UpgradeHeader.setUpgradeHeaderVisible(false);
        UpgradeHeader.setCheckForNewAppVersion(true);
    }

    //Interstitial Ads

    private void loadInterstitialAdvert(){
        // Requests an interstitial only when the config enables listing interstitials, a category
        // is set, its ad zone and the configured keyword are both non-empty, and the fragment
        // still has a context.
        App.log().debug(this, "INTERSTITIAL: Loading Listing Takeover");
        AdConfig adConfig = CmsApp.config().getAdConfig();

        if(adConfig != null && adConfig.isEnableListingInterstitial() && cat != null){
            String adkeyword = adConfig.getListingInterstitialKeyword();
            String adzone = cat.getAdZone();

            if(StringUtils.isEmpty(adzone) || StringUtils.isEmpty(adkeyword) || getContext() == null)
                return;

            InterstitialAds.request(adzone, adkeyword, this, this);
        }
    }

    @Override
    public void onInterstitialAdvertShow() {
        // Never cleared in this class, so after the first shown interstitial onResume no longer
        // requests one.
        didInterstitialAdvertShow = true;
    }

    /**
     * Pager adapter for the CMS
     */
    protected class SectionAdapter extends FragmentStatePagerAdapter {

        /**
         * Position to the last fragment built there. References are weak so the cache does not
         * keep alive pages the state adapter has released; entries can therefore be empty or out
         * of date.
         */
        SparseArray<WeakReference<Fragment>> fragCache = new SparseArray<>();

        public SectionAdapter() {
            // Uses the child fragment manager, so the page fragments belong to this fragment.
            super(getChildFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            // getItem sets cat to the category being built only while the page is created and
            // then restores it, so an offscreen neighbour does not replace the visible category.
            CmsCategory selectedCat = cat;
            // The position must be a valid index into the section's categories, which getCount
            // guarantees for pager calls.
            cat = section.getCategories().get(position);

            // Listeners get the category being built and its position, not the selected one.
            App.events().trigger(EVENT_CREATE_ITEM, new CreateEventArgs(cat, SectionView.this, position));

            // The createFrag hook takes priority; only a null result falls back to building a page
            // by category type.
            Fragment fragment = createFrag(cat);
            if (fragment == null) {
                switch (cat.getType()) {
                    case ExternalUrl:
                        // Missing extras give an empty URL; the stored value is cast to String.
                        String url = cat.getExtras() != null ? (String) cat.getExtras().get(KEY_EXTERNAL_URL) : "";
                        fragment = new WebViewFragment.Builder().url(url).build();
                        break;
                    case SingleArticle:
                        String articleId = cat.getExtras() != null? (String) cat.getExtras().get("articleId"):"";
                        fragment = ArticleViewManager.createArticleView(new ArticleViewManager.Builder().articleId(articleId).shareEnabled(false).favouritesEnabled(false));
                        break;
                    default:
                        // The default article list is keyed by the category id.
                        fragment = new TrackableArticleCollectionView.Builder()
                            .setCategory(section.getCategories().get(position).getId())
                            .build();
                        break;
                }
            }
            // Replaces any earlier entry for this position.
            fragCache.put(position, new WeakReference<>(fragment));
            cat = selectedCat;
            return fragment;
        }

        /**
         * A category whose name is "live", ignoring case, gets the live scoring page; subclasses
         * can override this for other special categories.
         */
        protected Fragment createFrag(CmsCategory cat) {
            // Special check for LiveScoring categories.
            if(StringUtils.isNotEmpty(cat.getName()) && cat.getName().toLowerCase().equals("live")){
                return createLiveScoringFragment();
            }
            return null;
        }

        /**
         * Reads `cat`, which getItem has set to the category being built before calling
         * createFrag. Ad settings go into the map only when both the resolved ad zone and the
         * sizes are non-empty; otherwise the map stays empty.
         */
        private Fragment createLiveScoringFragment(){
            ArrayList<SportType> sportTypes = new ArrayList<>(Arrays.asList(SportType.All,
                SportType.Rugby, SportType.Football));

            HashMap<String, String> adZoneMap = new HashMap<String, String>();
            Map<String, Object> liveScoringExtras = cat.getExtras();
            if (liveScoringExtras != null) {
                String adZone = "";
                if (liveScoringExtras.containsKey("live_scoring_top_ad_unit")) {
                    adZone = AdManager.getAdZone((String)liveScoringExtras.get("live_scoring_top_ad_unit"));
                }
                String adSizes = "";
                if (liveScoringExtras.containsKey("live_scoring_top_ad_sizes")) {
                    adSizes = (String)liveScoringExtras.get("live_scoring_top_ad_sizes");
                }
                if (!StringUtils.isEmpty(adZone) && !StringUtils.isEmpty(adSizes)) {
                    adZoneMap.put("live_scoring_top_ad_unit", adZone);
                    adZoneMap.put("live_scoring_top_ad_sizes", adSizes);
                }
            }
            return LiveScoringFragment.newInstance(sportTypes, adZoneMap);
        }

        public void setPagerSwipeable(boolean swipeable){
            pager.setSwipeable(swipeable);
        }

        @Override
        public int getCount() {
            // With no section the pager has no pages, so getItem and getPageTitle are not called.
            return section != null ? section.getCategories().size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return section != null ? section.getCategories().get(position).getName() : "";
        }
    }

    /**
     * Payload of EVENT_CREATE_ITEM; the no-argument constructor leaves position at -1 and the
     * references null.
     */
    public static class CreateEventArgs {
        public int position = -1;
        public CmsCategory category;
        public SectionView view;

        public CreateEventArgs() {
        }

        public CreateEventArgs(CmsCategory category, SectionView view, int position) {
            this.category = category;
            this.view = view;
            this.position = position;

        }
    }
}
