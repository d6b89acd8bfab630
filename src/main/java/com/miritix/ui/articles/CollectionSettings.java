/*
 * Reads and writes user settings for notifications, article images, list animation, swipe
 * navigation and font size, each as a static getter and setter pair over App.prefs() with a
 * default used when nothing is stored. The two image setters call init() after saving, so
 * ArticleTemplateManager always holds the current result of showImages(). wrapCollectionAdapter
 * uses the animation settings to decide whether a list adapter is returned as is or wrapped in an
 * animation adapter.
 */
package com.miritix.ui.articles;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.miritix.app.App;
import com.miritix.ui.R;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingLeftInAnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingRightInAnimationAdapter;
import com.taldato.articletemplates.ArticleTemplateManager;

public class CollectionSettings{

	public static boolean notificationSoundsEnabled(){
		// Returns true until the user has stored a value, so sounds start enabled.
		return App.prefs().get("notification.sounds.enabled", true);
	}
	
	public static void notificationSoundsEnabled(boolean enabled){
		App.prefs().set("notification.sounds.enabled", enabled);
	}
	
	public static boolean notificationVibrateEnabled(){
		return App.prefs().get("notification.vibrate.enabled", true);
	}
	
	public static void notificationVibrateEnabled(boolean enabled){
		App.prefs().set("notification.vibrate.enabled", enabled);
	}

	public static String customNotificationSoundUri(){
		return App.prefs().get("notification.sounds.customnotificationsounduri", "");
	}

	public static void customNotificationSoundUri(String stringExtra) {
		App.prefs().set("notification.sounds.customnotificationsounduri", stringExtra);
	}
    /**
     * Copies the current outcome of showImages() into ArticleTemplateManager; it has to run again
     * whenever an image preference changes, which both image setters do.
     */
    public static void init() {
        ArticleTemplateManager.setShowImages(showImages());
    }

    /**
     * The constant returned by collectionAnimationType selects which animation adapter
     * wrapCollectionAdapter builds.
     */
    static enum CollectionAnimationType{
    	Alpha,
    	Scale,
    	SwingBottom,
    	SwingLeft,
    	SwingRight
    }
    
    public static boolean isCollectionAnimationEnabled(){
    	// With nothing stored, animation starts on unless App reports a low-memory device.
    	return App.prefs().get("ui.collectionSettings.colAnimOn", !App.isLowMemDevice());
    }

    /**
     * The never-show setting wins over everything; otherwise images show when the wifi-only
     * setting is off, or when it is on and wifi is connected. For example, wifi-only on with no
     * wifi gives false, and wifi-only off gives true whatever the connection.
     */
    public static boolean showImages(){
        if(neverShowImages()==true)
            return false;

        if(showImagesOnWifi() && App.isWifiConnected())
            return true;

        if(showImagesOnWifi()==false)
            return true;

        return false;
    }

    public static boolean showImagesOnWifi(){
        return App.prefs().get("ui.collectionSettings.showImagesOnWifi", false);
    }

    public static void showImagesOnWifi(boolean showImages){
        App.prefs().set("ui.collectionSettings.showImagesOnWifi", showImages);
        // Re-running init keeps the template manager in step with the new value.
        init();
    }

    public static boolean neverShowImages(){
        return App.prefs().get("ui.collectionSettings.neverShowImages", false);
    }

    public static void neverShowImages(boolean neverShowImages){
        App.prefs().set("ui.collectionSettings.neverShowImages", neverShowImages);
        init();
    }

    public static void setIsCollectionAnimationEnabled(boolean enabled){
    	App.prefs().set("ui.collectionSettings.colAnimOn", enabled);
    }
    
    public static CollectionAnimationType collectionAnimationType(){
    	// SwingBottom is the type used until another value is stored.
    	return App.prefs().get("ui.collectionSettings.CollectionAnimationType", CollectionAnimationType.SwingBottom);
    }
    
    /**
     * Returns the given adapter unchanged when animation is off; otherwise returns a new animation
     * adapter wrapping it.
     */
    public static ListAdapter wrapCollectionAdapter(BaseAdapter dataAdapter, final AbsListView listView){
    	App.log().debug(CollectionSettings.class.getName() + ".wrapCollectionAdapter", "enabled: %s", isCollectionAnimationEnabled());
    	
    	if(!isCollectionAnimationEnabled())
    		return dataAdapter;
    	
		AnimationAdapter adapter = null;
		switch (collectionAnimationType()) {
		
			case Alpha:			adapter = new AlphaInAnimationAdapter(dataAdapter);break;
			case Scale:			adapter = new ScaleInAnimationAdapter(dataAdapter);break;
			case SwingBottom:	adapter = new SwingBottomInAnimationAdapter(dataAdapter);break;
			case SwingLeft:		adapter = new SwingLeftInAnimationAdapter(dataAdapter);break;
			case SwingRight:	adapter = new SwingRightInAnimationAdapter(dataAdapter);break;
			// Any constant not listed above also falls back to the plain adapter.
			default:
				return dataAdapter;
		}
		
		// The wrapper animates, waits 350 ms before its first animation and is tied to the list
		// view it will be shown in.
		adapter.setShouldAnimate(true);
		adapter.setInitialDelayMillis(350L);
		adapter.setAbsListView(listView);
		return adapter;
    }
    
    public static boolean articleSwipeNavigation(){
    	return App.prefs().get("ui.collectionSettings.articleSwipeNavigation", true);
    }
    
    public static void articleSwipeNavigation(boolean enabled){
    	App.prefs().set("ui.collectionSettings.articleSwipeNavigation", enabled);
    }

    public static String articleFontSize(){
    	// The size is stored as a string, and the name of Normal is the default.
    	return App.prefs().get("ui.collectionSettings.articleFontSize", ArticleFontSize.Normal.toString());
    }
    
    public static void articleFontSize(String enabled){
    	App.prefs().set("ui.collectionSettings.articleFontSize", enabled);
    }

    public static enum ArticleFontSize {
    	/**
    	 * Each constant carries an integer level, with Normal at 100 and the others 25 below or
    	 * above it.
    	 */
    	Smaller(75), Normal(100), Larger(125);

    	/**
    	 * The value of the font level
    	 */
    	private int value;

    	/**
    	 * A simple constructor
    	 *
    	 * @param value the value of the font level
    	 */
    	 ArticleFontSize(int value) {
    		this.value = value;
    	 }

        /**
         * Return the int value of the font
         * @return the font value
         */
        public int getValue() {
			return value;
		}


        /**
         * Works on the font argument rather than on the constant it is called on, and maps it to a
         * localized string resource.
         */
        public String toDisplayName(ArticleFontSize font, Context context)
        {
            switch (font)
            {
                case Smaller:
                    return context.getString(R.string.fontsize_small);
                case Normal:
                    return context.getString(R.string.fontsize_normal);
                case Larger:
                    return context.getString(R.string.fontsize_larger);
            }

            // This literal is returned only when no case above matched.
            return "Smaller";
        }

    }
    
}
