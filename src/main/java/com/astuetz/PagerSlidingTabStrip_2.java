package com.astuetz;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The served PagerSlidingTabStrip that also hands back the ViewPager it was bound to.
 */
public class PagerSlidingTabStrip_2 extends PagerSlidingTabStrip {

    private ViewPager viewPager;

    public PagerSlidingTabStrip_2(Context context) {
        super(context);
    }

    public PagerSlidingTabStrip_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerSlidingTabStrip_2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        super.setViewPager(pager);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }
}
