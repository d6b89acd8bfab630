/*
 * Shows one tab per IndicatorType in a ViewPager, and each tab is a MarketIndicatorCollectionView
 * bound to that type's category. The tab strip is colored from the CMS section named in the
 * fragment arguments. Builder stores the section name and an optional selected category id in the
 * argument bundle. afterViewCreated resolves them through CmsApp.config(), wires the adapter and
 * tabs, and moves to the selected tab. The field cat follows the current tab's category: each page
 * change fires a category-view event and reloads the sticky top banner for that category's ad
 * zone, and onResume retries the banner.
 */
package com.lanviro.ui.core;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import app.StringUtils;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.ads.AdManager;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.cms.CmsCategory;
import com.miritix.cms.CmsEvents;
import com.miritix.cms.CmsSection;
import com.miritix.ui.Analytics;
import com.miritix.ui.CmsApp;
import com.astuetz.PagerSlidingTabStrip_2;
import com.lanviro.marketindicators.IndicatorType;
import com.lanviro.marketindicators.MarketIndicatorCollectionView;

@Layout(R.layout.sectionview)
public class MarketIndicatorSectionView extends Fragment {

    static final String KEY_CAT_ID = "categoryId";
    public static final String ANALYTICS_VALUE_MARKET_INDICATOR_SCREEN = "Market Indicators";

    @InjectView
    PagerSlidingTabStrip_2 tabs;
    @InjectView
    ViewPager pager;
    /**
     * True once a banner has been requested for the current cat. It is cleared on each page
     * change, so the next category gets its own banner.
     */
    private boolean bannerAdsLoaded;
    private CmsCategory cat;
    @InjectView
    protected ViewGroup topBannerAdvert;

    private CmsSection section;

    public CmsSection getSection() {
        return section;
    }

    public void setSection(CmsSection section) {
        this.section = section;
    }

    @Override
    public Class<?> getBuilderClass() {
        return Builder.class;
    }

    @Override
    public Builder args() {
        return (Builder) super.args();
    }

    @Override
    public void afterViewCreated(View v) {
        super.afterViewCreated(v);
        // The arguments must name a section the config knows, and that section's color must be a
        // string Color.parseColor accepts, such as "#1A2B3C". Otherwise the color lookup below
        // throws.
        section = CmsApp.config().section(args().section());
        App.log().debug(this, "Section: %s %s", args().section(), section);

        // Keeps one page on each side of the current tab alive.
        pager.setOffscreenPageLimit(1);

        int color = Color.parseColor(section.getColor());

        pager.setAdapter(new SectionAdapter());

        tabs.setIndicatorColor(0xffffffff);
        tabs.setTextColor(0xffffffff);
        // ARGB value: white at alpha 0x48, which is 72 of 255, so the dividers show as faint white
        // lines on the section color.
        tabs.setDividerColor(Color.parseColor("#48FFFFFF"));
        tabs.setBackgroundColor(color);
        tabs.setViewPager(pager);

        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int i, float v, int p2) {

            }

            @Override
            public void onPageSelected(int p1) {
                // Position p1 maps to IndicatorType.values()[p1], the same order the adapter uses
                // for pages and titles, so the tab and its category stay in step.
                cat = CmsApp.config().category(IndicatorType.values()[p1].fin24Category());
                App.log().debug(MarketIndicatorSectionView.this, "onPageSelected %s %s", p1, cat.getId());
                App.events().trigger(CmsEvents.Category.View, cat);
                // Resetting the flag and hiding the old banner lets loadStickyBanners request a
                // banner for the new category's ad zone.
                bannerAdsLoaded = false;
                if (topBannerAdvert != null)
                    topBannerAdvert.setVisibility(View.GONE);

                loadStickyBanners();
            }

        });


        navigateTo(args().selected());
        // When the pager stays on position 0, the first indicator's category is reported as
        // viewed, since onPageSelected does not fire for it.
        if (cat == null && pager.getCurrentItem() == 0) {
            cat = CmsApp.config().category(IndicatorType.values()[0].fin24Category());

            App.events().trigger(CmsEvents.Category.View, cat);
        }


        // The screen name is sent only if the fragment is already visible and attached to an
        // activity at this point.
        if (isVisible() && getActivity() != null) {
            Analytics.setScreenName(getActivity(), "market_indicators");
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // Retries the banner on return. It does nothing if a banner was already requested for cat,
        // or if cat is null or has no ad zone.
        loadStickyBanners();
    }

    private void navigateTo(String selectedId) {
        //Empty id is the first tab.
        if (StringUtils.isNotEmpty(args().selected())) {
            // When the selected id is not among the section's categories, indexOf gives -1, and
            // ViewPager clamps a negative item to the first tab.
            pager.setCurrentItem(section.getCategories().indexOf(CmsApp.config().category(args().selected())));
        }
    }

    /**
     * Builds pages directly from IndicatorType order: the page count is the number of types, and
     * each title is the type's display name. On the child fragment manager, pages dropped from the
     * offscreen range are rebuilt through getItem.
     */
    private class SectionAdapter extends FragmentStatePagerAdapter {

        public SectionAdapter() {
            super(getChildFragmentManager());
        }

        @Override
        public android.support.v4.app.Fragment getItem(int p1) {
            // This lookup only feeds the log line; the page itself is built from the indicator
            // type and its category id.
            CmsCategory category = CmsApp.config().category(IndicatorType.values()[p1].fin24Category());
            App.log().debug(this, "getItem(%s) %s", p1, category.getId());

            Fragment fragment = new MarketIndicatorCollectionView.Builder().setCategory(IndicatorType.values()[p1].fin24Category()).build();
            ((MarketIndicatorCollectionView)fragment).setIndicatorType(IndicatorType.values()[p1]);

            return (android.support.v4.app.Fragment) fragment;
        }

        @Override
        public int getCount() {
            return IndicatorType.values().length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return IndicatorType.values()[position].displayName();
        }

    }

    /**
     * Writes arguments into the fragment's Bundle, and each setter returns the Builder for
     * chaining, as in new Builder().section(name).selected(catId).
     */
    public static class Builder extends Fragment.Builder<MarketIndicatorSectionView> {
        private static final String KEY_SECTION = "section";
        private static final String KEY_SELECTED = "selected";

        public Builder() {
        }

        public Builder(Bundle base) {
            super(base);
        }

        public String section() {
            return bundle.getString(KEY_SECTION);
        }

        public Builder section(String sectionName) {
            bundle.putString(KEY_SECTION, sectionName);

            return this;
        }

        public Builder selected(String name) {
            bundle.putString(KEY_SELECTED, name);

            return this;
        }

        public String selected() {
            return bundle.getString(KEY_SELECTED);
        }

    }

    /**
     * Requests at most one top sticky banner per category view. It needs a current category with a
     * non-empty ad zone and no banner already requested since the last page change.
     */
    public void loadStickyBanners() {
        if (!bannerAdsLoaded && cat != null && StringUtils.isNotEmpty(cat.getAdZone())) {
            bannerAdsLoaded = true;
            AdManager.createStickyBannerAd(topBannerAdvert, cat.getAdZone() , "top");
        }
    }
}
