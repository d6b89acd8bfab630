/*
 * Builds rectangle ShapeDrawables with a given intrinsic width and bounds, optionally filled with
 * a colour, returning null when the width is zero or the bounds are null.
 */
package com.miritix.ui.drawables;

import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

public class ShapeConfig {

    /**
     * Last result of either builder; the colour variant stores null here when building fails.
     */
    private ShapeDrawable shape;

    public ShapeDrawable makeDrawableRectangle(int intrinsicWidth, Rect bounds) {
        if (canMakeDrawableRectangle(intrinsicWidth, bounds)) {
            shape = new ShapeDrawable(new RectShape());
            shape.setIntrinsicWidth(intrinsicWidth);
            shape.setBounds(bounds);
            return shape;
        }
        return null;
    }

    public ShapeDrawable makeDrawableRectangleWithBackgroundColor(int intrinsicWidth, Rect bounds, int color) {
        shape = makeDrawableRectangle(intrinsicWidth, bounds);
        // A zero colour, which is fully transparent black, is skipped, so the paint keeps its
        // default colour.
        if (shape != null && canSetBackgroundColor(color)) {
            shape.getPaint().setColor(color);
        }
        return shape;
    }

    public boolean canMakeDrawableRectangle(int intrinsicWidth, Rect bounds) {
        return intrinsicWidth != 0 && bounds != null;
    }

    public boolean canSetBackgroundColor(int color) {
        return color != 0;
    }
}
