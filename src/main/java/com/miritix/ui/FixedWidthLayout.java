/*
 * A RelativeLayout that measures exactly as its parent class does and then logs the measured width
 * and height in dp; it sets no width of its own.
 */
package com.miritix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.miritix.Units;
import com.miritix.app.App;

public class FixedWidthLayout extends RelativeLayout {
    public FixedWidthLayout(Context context) {
        super(context);
    }

    public FixedWidthLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedWidthLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Logging follows super.onMeasure because the measured sizes are only set by it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        App.log().debug(this, "onMeasure %s %s", Units.pxToDp(getMeasuredWidth()), Units.pxToDp(getMeasuredHeight()));
    }
}
