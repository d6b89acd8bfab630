/*
 * Hosts a ViewPager with a tab strip beneath it and colours the strip's tab labels to mark the
 * selected page. An adapter passed to setAdapter before the views are injected is only stored;
 * afterViewCreated then attaches it, binds the strip to the pager, adds the recolouring page
 * listener and styles the strip from the public colour fields. The current page index is written
 * to the saved state and restored in onViewCreated, which then caches the strip's tab container
 * for the listener.
 */
package com.miritix.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.Units;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.astuetz.PagerSlidingTabStrip_2;

@Layout(name = "viewpager_strip2")
public class TabbedViewPager2 extends Fragment {

	/**
	 * Bundle key under which the pager's current page index is saved and restored.
	 */
	private final static String KEY_CURRENT_ITEM = "currentItem";
	@InjectView
	protected PagerSlidingTabStrip_2 indicator;	// indicator displayed underneath the pager
	@InjectView
	private ViewPager pager;
	private PagerAdapter adapter;

	private LinearLayout mTabsLinearLayout;

	/**
	 * Opaque ARGB colours read by setUpTabStrip, the page listener and afterViewCreated, so set
	 * them before the view is created for them to take effect.
	 */
	public int indicatorColor = 0xFF888888;
	public int indicatorColorInactive = 0xFF888888;
	public int indicatorDividerColor = 0xFF888888;
	public int indicatorBackgroundColor = 0xFFFFFFFF;

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The key check leaves a first creation on the pager's default page.
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CURRENT_ITEM))
			getPager().setCurrentItem(savedInstanceState.getInt(KEY_CURRENT_ITEM));
		setUpTabStrip();

	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null && getPager() != null) {
			App.log().debug(this, "  currentItem %s", getPager().getCurrentItem());
			outState.putInt(KEY_CURRENT_ITEM, getPager().getCurrentItem());
		}
	}

	@Override
	public void afterViewCreated(final View view) {
		super.afterViewCreated(view);

		if (adapter != null)
			setAdapter(adapter);

		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
			}

			// Relies on mTabsLinearLayout having been cached by setUpTabStrip; selecting page 2 of
			// 4 colours tab 2 active and tabs 0, 1 and 3 inactive.
			public void onPageSelected(final int position) {
				// highlight the selected tab, dim the others
				for (int i = 0; i < mTabsLinearLayout.getChildCount(); i++) {
					TextView txtView = (TextView) mTabsLinearLayout.getChildAt(i);
					if (i == position) {
						txtView.setTextColor(indicatorColor);
					} else {
						txtView.setTextColor(indicatorColorInactive);
					}
				}
			}

			public void onPageScrollStateChanged(final int state) {
			}
		});

		 if (indicator != null && indicator instanceof PagerSlidingTabStrip_2) {
			 indicator.setIndicatorColor(indicatorColor);
			 indicator.setDividerColor(indicatorDividerColor);
			 indicator.setIndicatorHeight(Units.dp(2));
			 indicator.setBackgroundColor(indicatorBackgroundColor);
		 }

	}

	public void setUpTabStrip() {
		// Assumes the strip's first child is a LinearLayout holding only TextView tabs, otherwise
		// the casts fail; tab 0 is coloured active and every other tab inactive.
		mTabsLinearLayout = (LinearLayout)indicator.getChildAt(0);
		for (int i = 0; i < mTabsLinearLayout.getChildCount(); i++) {
			TextView txtView = (TextView) mTabsLinearLayout.getChildAt(i);
			if (i == 0) {
				txtView.setTextColor(indicatorColor);
			} else {
				txtView.setTextColor(indicatorColorInactive);
			}
		}
	}

	public PagerAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(PagerAdapter adapter) {
		this.adapter = adapter;
		// Without a pager yet, the adapter is only kept for afterViewCreated to apply later.
		if (pager != null) {
			pager.setAdapter(adapter);
			if (indicator != null && indicator instanceof PagerSlidingTabStrip_2)
				indicator.setViewPager(pager);
		}
	}

	public ViewPager getPager() {
		return pager;
	}

}
