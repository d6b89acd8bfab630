package com.lanviro.ui.core;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The section pager: a ViewPager whose swiping can be switched off, as com.miritix.ui.CustomViewPager.
 */
public class CustomViewPager extends com.miritix.ui.CustomViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    /**
     * Inflating from XML calls this constructor, so the layout needs it.
     */
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
