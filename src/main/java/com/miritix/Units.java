/*
 * Converts between dp, sp and pixel sizes using the app's display metrics. dp, sp and pxToDp
 * return their input unchanged if the metrics can't be read.
 */
package com.miritix;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class Units {
    public static int dp(int size) {
        try {
            final Resources res = Ui.getAppContext().getResources();
            // At density 2.0, dp(16) gives 32; the cast truncates any fraction.
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, res.getDisplayMetrics());
        } catch (Throwable t) {
            return size;
        }
    }

    public static int sp(int size) {
        try {
            final Resources res = Ui.getAppContext().getResources();
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, res.getDisplayMetrics());
        } catch (Throwable t) {
            return size;
        }
    }

    public static int pxToDp(int px) {
        try {
            final Resources res = Ui.getAppContext().getResources();
            final DisplayMetrics metrics = res.getDisplayMetrics();
            // densityDpi over 160 is the scale: at 480 dpi, 100 px becomes 33 dp.
            return (int) ((px) / (metrics.densityDpi / 160f));
        } catch (Throwable t) {
            return px;
        }
    }

    public static int dimen(int id) {
        // Unlike the converters above, this and displayWidth have no fallback, so a failure
        // propagates to the caller.
        return Ui.getAppContext().getResources().getDimensionPixelSize(id);
    }

    public static int displayWidth() {
        return Ui.getAppContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int toE6(double n) {
        // Scales degrees to integer millionths, truncating toward zero: 12.3456789 becomes
        // 12345678.
        return (int) (n * 1E6);
    }
}
