/*
 * Hosts a ViewPager that shows traffic incidents as swipeable pages. The frame inflates the pager
 * layout into itself and lets injection fill the `pager` field. It then attaches `TrafficAdapter`,
 * which builds one `TrafficItemView` per entry of its public `data` list. A second adapter,
 * `TrafficPagerAdapter`, builds `TrafficPagerFragment` pages from its own list through a
 * `FragmentManager`.
 */
package com.lanviro.traffic;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.miritix.InjectView;
import com.miritix.InjectionUtils;
import com.lanviro.ui.core.R;

import java.util.LinkedList;
import java.util.List;

import tfr.Incident;

public class TrafficIncidentViewPager extends FrameLayout {

    private View mainContainer;


    @InjectView
    public ViewPager pager;

    public TrafficAdapter adapter;

    public TrafficIncidentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public TrafficIncidentViewPager(Context context) {
        super(context);
        init();
    }
    public TrafficIncidentViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    private void init(){
        // Inflating with a null root drops the layout root's own layout_* attributes, so `addView`
        // gives it this frame's default layout params.
        mainContainer = inflate(getContext(), R.layout.traffic_list_pager, null);
        addView(mainContainer);
        InjectionUtils.injectView(this);
        adapter = new TrafficAdapter();
        this.pager.setAdapter(adapter);
    }

    public class TrafficAdapter extends PagerAdapter {

        /**
         * Both the page count and each page's content are read from this list on demand, so the
         * adapter has to be notified after the list changes.
         */
        public List<Incident> data = new LinkedList<>();

        public Incident getDataForItem(int index){
            return data.get(index);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each call builds a fresh view and marks it selected; pages are never reused between
            // positions.
            TrafficItemView newItem = new TrafficItemView(getContext());
            newItem.loadData(getDataForItem(position));
            newItem.setActive();
            container.addView(newItem);
            return newItem;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The key object returned by `instantiateItem` is the page view itself, so identity is
            // the whole test.
            return view == o;
        }

        /**
         * Removes the view that `instantiateItem` added; the cast assumes the container is the
         * ViewPager itself.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager)container).removeView((View)object);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes `notifyDataSetChanged` destroy and rebuild all
            // live pages, so edited incidents show up even at unchanged indexes.
            return PagerAdapter.POSITION_NONE;
        }
    }

    public class TrafficPagerAdapter extends FragmentStatePagerAdapter {
        public List<Incident> data = new LinkedList<>();

        public TrafficPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            TrafficPagerFragment s = new TrafficPagerFragment();
            // The fragment keeps its incident across configuration changes, and setData saves it
            // into the arguments for a page rebuilt after the process was killed.
            s.setRetainInstance(true);
            // `position` comes from `getCount`, so `data` must not shrink without a notify, or
            // `get` throws `IndexOutOfBoundsException`.
            s.setData(data.get(position));
            return s;
        }

        public Incident getDataForItem(int index){
            return data.get(index);
        }

        @Override
        public int getCount() {
            return data.size();
        }
    }

}
