/*
 * Fragment showing a ViewPager with an indicator view from its layout. An adapter set before the
 * views exist is stored and attached in afterViewCreated. The indicator is bound to the pager when
 * it is a PageIndicator, and tinted when it is a PagerTabStrip. The current page is saved under a
 * bundle key and restored when the view is created again.
 */
package com.miritix.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.viewpagerindicator.PageIndicator;

@Layout(name = "viewpager_strip")
public class TabbedViewPager extends Fragment {

    private static final String KEY_CURRENT_ITEM = "currentItem";

    @InjectView
    private ViewPager pager;

    @InjectView
    protected View indicator;

    private PagerAdapter adapter;

    @Override
    public void onViewCreated(View layout, Bundle savedInstanceState) {
        super.onViewCreated(layout, savedInstanceState);
        // The page is restored only when the key was saved earlier.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CURRENT_ITEM))
            getPager().setCurrentItem(savedInstanceState.getInt(KEY_CURRENT_ITEM));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saving is skipped when the pager has not been injected.
        if (outState != null && getPager() != null) {
            App.log().debug(this, "  currentItem %s", getPager().getCurrentItem());
            outState.putInt(KEY_CURRENT_ITEM, getPager().getCurrentItem());
        }
    }

    @Override
    public void afterViewCreated(View layout) {
        super.afterViewCreated(layout);
        // Applies an adapter that was set before the pager was injected.
        if (adapter != null)
            setAdapter(adapter);

        if (indicator != null && indicator instanceof PagerTabStrip) {
            ((PagerTabStrip) indicator).setTabIndicatorColorResource(R.color.tab_underline_color);
        }
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    /**
     * Without a pager the adapter is only stored, and afterViewCreated applies it later.
     */
    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        if (pager != null) {
            pager.setAdapter(adapter);
            if (indicator != null && indicator instanceof PageIndicator) {
                ((PageIndicator) indicator).setViewPager(pager);
            }
        }
    }

    public ViewPager getPager() {
        return pager;
    }

}
