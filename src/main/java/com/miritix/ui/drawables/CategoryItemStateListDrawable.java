/*
 * Passes pressed, checked and unchecked drawables unchanged to the shared state-list base, adding
 * no behaviour of its own.
 */
package com.miritix.ui.drawables;

import android.graphics.drawable.Drawable;

public class CategoryItemStateListDrawable extends CustomStateListDrawable {

    public CategoryItemStateListDrawable(Drawable pressed, Drawable checked, Drawable unchecked) {
        super(pressed, checked, unchecked);
    }
}
