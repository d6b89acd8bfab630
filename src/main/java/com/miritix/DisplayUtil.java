/*
 * Describes the current screen as readable strings: its size class, its density bucket and its
 * size in dp, all read from the application's resources.
 */
package com.miritix;

import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.miritix.app.App;

/**
 * Utility class with helper methods to determine screen characteristics 
 *
 */
public class DisplayUtil {

	/**
	 * Matches the platform value for extra-large screens, so the switch below can name it.
	 */
	public static final int SCREENLAYOUT_SIZE_XLARGE = 4;

	public static boolean isLargeScreen() {
		// Size classes are ordered small 1, normal 2, large 3, extra large 4, so this is true for
		// large and extra-large screens.
		return (getScreenSize_mask() >= Configuration.SCREENLAYOUT_SIZE_LARGE);
	}
	
	public static String getScreenSize(){
		switch(getScreenSize_mask()){
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			return "Large";
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			return "Normal";
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			return "Small";
		case SCREENLAYOUT_SIZE_XLARGE:
			return "Extra Large";
		case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
			return "Undefined";
		default:
			return "Unknown";
		}
	}
	
	private static int getScreenSize_mask(){
		// The mask keeps only the size bits of screenLayout, dropping the other layout flags.
		return App.instance().getResources().getConfiguration().screenLayout & 
				Configuration.SCREENLAYOUT_SIZE_MASK;
	}
	
	public static String getScreenDensity(){

		int x = App.instance().getResources().getDisplayMetrics().densityDpi;
		
	    switch (x) {
	    case DisplayMetrics.DENSITY_TV:
	        return "TV";
	    case DisplayMetrics.DENSITY_LOW:
	    	return "Low";
	    case DisplayMetrics.DENSITY_MEDIUM:
	    	return "Medium";
	    case DisplayMetrics.DENSITY_HIGH:
	    	return "High";
	    case DisplayMetrics.DENSITY_XHIGH:
	    	return "XHigh";
	    case DisplayMetrics.DENSITY_XXHIGH:
	    	return "XXHigh";
	    }
		// Densities without a case here, such as 420 or 640 dpi, fall through to "Unknown".
		return "Unknown";
	}
	
	public static String getScreenSizeDp(){
		DisplayMetrics displayMetrics = App.instance().getResources().getDisplayMetrics();
        // For example, 1080 by 1920 pixels at density 3.0 gives "360.0dp x 640.0dp".
        float dpHeight = displayMetrics.heightPixels / displayMetrics.density;
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        return dpWidth+"dp x "+dpHeight+"dp";
	}
}
