package com.lanviro.elections;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

/**
 * Pager adapter over a fixed list of pre-built views. Each page object is the View itself.
 */
public class ViewPageAdapter extends PagerAdapter {
	//list of items inside the ViewPageAdapter, in our case a view
	private List<View> items = new LinkedList<View>();

	@Override
	public int getCount() {
		return items.size();
	}

	public void addView(View v) {
		// Appends to the end. The adapter is never notified, so views should be added before it is
		// set on a pager.
		items.add(items.size(), v);
	}

	//instantiating the item, adding it to the view and returning it
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View item = items.get(position);
		container.addView(item);
		return item;
	}

	//destroying the item from the view
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(items.get(position));
	}

	@Override
	public boolean isViewFromObject(View v, Object o) {
		// Identity check, valid because instantiateItem returns the view itself.
		return v == o;
	}

}
