/*
 * Gates both touch entry points of the pager on one flag. With swiping off, the pager neither
 * takes a gesture away from its children nor pages by itself.
 */
package com.miritix.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be switched off (e.g. while an ad takes touches).
 */
public class CustomViewPager extends ViewPager {

    /**
     * Starts true, so the pager acts as a plain ViewPager until it is set otherwise.
     */
    private boolean swipeable = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isSwipeable() {
        return swipeable;
    }

    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false lets the child views keep the whole gesture, and the short-circuit skips
        // the pager's own drag tracking.
        return swipeable && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With swiping off, the pager consumes no touches, so nothing can drag the pages.
        return swipeable && super.onTouchEvent(event);
    }
}
