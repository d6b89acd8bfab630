/*
 * Passes pressed, checked and unchecked drawables unchanged to the shared state-list base, with
 * nothing else added.
 */
package com.miritix.ui.drawables;

import android.graphics.drawable.Drawable;

public class SectionItemStateListDrawable extends CustomStateListDrawable {

    public SectionItemStateListDrawable(Drawable pressed, Drawable checked, Drawable unchecked) {
        super(pressed, checked, unchecked);
    }
}
