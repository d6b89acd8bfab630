package com.lanviro.elections;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Pager of LiveTickerHeader that holds one LiveResultsBar per area (elections_live_ticker layout).
 */
public class LiveTickerPager extends ViewPager {

    public LiveTickerPager(Context context) {
        super(context);
    }

    /**
     * Inflating from XML calls this constructor, so the layout needs it.
     */
    public LiveTickerPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
