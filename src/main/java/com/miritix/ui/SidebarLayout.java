/*
 * DrawerLayout that remembers the last disallow-intercept request made by its children. For a
 * multi-pointer event while that request is active, it allows interception again for that one
 * dispatch, so the drawer can still see multi-finger gestures. Afterwards it restores the request.
 */
package com.miritix.ui;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SidebarLayout extends DrawerLayout {

    /**
     * Last value requested by a child; starts false.
     */
    private boolean mIsDisallowIntercept = false;

    public SidebarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SidebarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SidebarLayout(Context context) {
        super(context);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Record the flag being set
        mIsDisallowIntercept = disallowIntercept;
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getPointerCount() > 1 && mIsDisallowIntercept) {
            // For example, when a two-finger event arrives while a child holds disallow=true, the
            // event is dispatched with interception allowed and the flag is set back to true
            // afterwards.
            requestDisallowInterceptTouchEvent(false);
            boolean handled = super.dispatchTouchEvent(event);
            requestDisallowInterceptTouchEvent(true);

            return handled;
        } else {
            return super.dispatchTouchEvent(event);
        }
    }
}
