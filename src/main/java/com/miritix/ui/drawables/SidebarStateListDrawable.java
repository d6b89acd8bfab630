/*
 * Passes pressed, checked and unchecked drawables unchanged to the shared state-list base.
 */
package com.miritix.ui.drawables;

import android.graphics.drawable.Drawable;

public class SidebarStateListDrawable extends CustomStateListDrawable {

    public SidebarStateListDrawable(Drawable pressed, Drawable checked, Drawable unchecked) {
        super(pressed, checked, unchecked);
    }
}
