/*
 * Reads display facts from Android. One helper returns the size-class bits of the system
 * configuration's screen layout. The other returns the default display's pixel size, raised to raw
 * dimensions through reflection where the platform exposes them. Both are static and share no
 * state.
 */
package com.torberel.nativeai;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

class UIUtils {

    /**
     * Method uses for screen layout size param request. <br/>
     */
    static int getSystemScreenLayoutSizeParam() {
        return getInternalScreenLayoutSizeParam(Resources.getSystem());
    }

    private static int getInternalScreenLayoutSizeParam(Resources resources) {
        // The mask keeps only the size bits, so the value compares against Configuration constants
        // such as SCREENLAYOUT_SIZE_NORMAL.
        return resources.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    /**
     * Method uses for screen sized request. <br/>
     * Starts from display.getWidth() / display.getHeight() and takes the larger raw sizes if available,
     * otherwise falls back to getRealSize.
     */
    static Point getWindowRawSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        // This reported size serves as the baseline and may exclude areas such as a navigation
        // bar.
        Point result = new Point(display.getWidth(), display.getHeight());

        try {
            Method getRawWidth = Display.class.getMethod("getRawWidth");
            Method getRawHeight = Display.class.getMethod("getRawHeight");
            int width = (Integer) getRawWidth.invoke(display);
            int height = (Integer) getRawHeight.invoke(display);
            // Each axis keeps the larger value separately; for example, a reported 1080x1794 and a
            // raw 1080x1920 give 1080x1920.
            if (width > result.x) {
                result.x = width;
            }
            if (height > result.y) {
                result.y = height;
            }
        } catch (Exception e) {
            try {
                // Used when the raw getters are absent or fail. getRealSize overwrites result in
                // place, and if it also fails the baseline is returned unchanged.
                Display.class.getMethod("getRealSize", Point.class).invoke(display, result);
            } catch (Exception ignored) {
            }
        }

        return result;
    }
}
