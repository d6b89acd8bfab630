/*
 * Builds a three-state drawable for a view's pressed and checked states; the first added state set
 * that matches wins, so a pressed item shows the pressed drawable even while checked.
 */
package com.miritix.ui.drawables;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public abstract class CustomStateListDrawable extends StateListDrawable {

    private final int[] PRESSED = new int[]{android.R.attr.state_pressed};
    private final int[] CHECKED = new int[]{android.R.attr.state_checked};
    /**
     * The negated attribute matches only when the view is not checked.
     */
    private final int[] UNCHECKED = new int[]{-android.R.attr.state_checked};

    public CustomStateListDrawable(Drawable pressed, Drawable checked, Drawable unchecked) {
        addState(PRESSED, pressed);
        addState(CHECKED, checked);
        addState(UNCHECKED, unchecked);
    }
}
