/*
 * Walks the visible rows of a list view and reports each article row to NativeAIPlugin as
 * appearing or disappearing, after first setting the plugin's API key from the given category. A
 * lazily created singleton finds the plugin once in the app's plugin list; with none,
 * performListingTrack does nothing. A row counts when its title view is a ScrollCognizantTextview
 * and the row is on screen; other rows are treated as wide-screen rows whose child columns are
 * checked the same way. The static category field is read and written by NativeAIPlugin to decide
 * whether a key change is needed.
 */
package com.miritix.analytics;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.miritix.app.App;
import com.miritix.app.Plugin;
import com.miritix.cms.CmsCategory;
import com.miritix.cms.CmsSection;
import com.miritix.services.Article;
import com.miritix.ui.CmsApp;
import com.miritix.ui.R;

import java.net.MalformedURLException;
import java.net.URL;

public class NativeAiTrackingUtil {
    public static final String TAG = "NativeAiTrackingUtil";
    public static String SCREEN_ROTATION = "screen_rotation";
    /**
     * Event name NativeAIPlugin listens for; posting a CmsCategory with it sets the plugin's key.
     */
    public static String nativeAiCategorySelect = "native_ai_select";
    /**
     * Last category passed to NativeAIPlugin.setCurrentNativeAiKey, which writes it.
     */
    public static CmsCategory category;

    public NativeAIPlugin nativeAIPlugin = null;
    private static NativeAiTrackingUtil nativeAiTrackingUtil;

    private NativeAiTrackingUtil() {
        // Null when no NativeAIPlugin is configured; performListingTrack then tracks nothing.
        nativeAIPlugin = getNativeAiPluginFromConfig();
    }

    /**
     * Synchronized so two threads cannot each build an instance; the plugin lookup runs only on
     * the first call.
     */
    public static synchronized NativeAiTrackingUtil getInstance() {
        if (nativeAiTrackingUtil == null) {
            nativeAiTrackingUtil = new NativeAiTrackingUtil();
        }
        return nativeAiTrackingUtil;
    }

    /**
     * appearing: true reports rows as appearing, false as disappearing.
     */
    public synchronized void performListingTrack(AbsListView listView, boolean appearing, CmsSection categorySection, CmsSection selectedSection, CmsCategory category) {
        if (nativeAIPlugin == null) {
            return;
        }

        // When appearing, only track categories which have the same main section as the selected one
        if (categorySection == selectedSection || !appearing) {
            nativeAIPlugin.setCurrentNativeAiKey(category);

            // An empty list skips the walk, but the key above has already been set.
            if (listView != null && listView.getChildCount() > 0) {
                trackArticlesInView(listView, listView.getFirstVisiblePosition(), listView.getLastVisiblePosition(), appearing);

            }
        }
    }

    public void setNativeAiKey(CmsCategory category) {
        if (nativeAIPlugin != null) {
            nativeAIPlugin.setCurrentNativeAiKey(category);
        }
    }

    public NativeAIPlugin getNativeAIPlugin() {
        return nativeAIPlugin;
    }

    /**
     * Child indexes start at 0 while the positions are adapter positions, so only their difference
     * is used: first 10 and last 13 visit children 0 to 3.
     */
    private synchronized void trackArticlesInView(AbsListView absListView, int firstVisiblePosition, int lastVisiblePosition, boolean appearing) {

        int counter = lastVisiblePosition - firstVisiblePosition;

        for (int i = 0; i <= counter; i++) {
            View articleRow = absListView.getChildAt(i);
            trackView(articleRow, appearing);
        }
    }

    /**
     * If several plugins are NativeAIPlugin, the last in the list wins; the field is assigned here
     * as well as returned.
     */
    private NativeAIPlugin getNativeAiPluginFromConfig() {
        for (Plugin plugin : CmsApp.instance().getAppConfig().plugins()) {
            if (plugin instanceof NativeAIPlugin) {
                nativeAIPlugin = (NativeAIPlugin) plugin;
            }
        }
        return nativeAIPlugin;
    }

    /**
     * Rows without an Article tag, or not on screen, go to the wide-screen path; an empty URL ends
     * here without tracking.
     */
    private void trackView(View articleRow, boolean appearing) {

        if (articleRow == null) return;
        Object article = articleRow.getTag();

        boolean isScrollCognizantTextView = isScrollCognizantViewAndInViewPort(articleRow);
        if (isScrollCognizantTextView == true && article != null && article instanceof Article) {

            Article genArticle = (Article) article;
            String articleUrl = genArticle.getArticleURL();

            if (TextUtils.isEmpty(articleUrl)) {
                return;
            }
            try {
                if (appearing) {
                    nativeAIPlugin.onCellAppearing(new URL(articleUrl));
                } else {
                    nativeAIPlugin.onCellDisappearing(new URL(articleUrl));
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        } else {
            // This is to track wide screen rows
            trackIfWideScreenRows(articleRow, appearing);
        }
    }

    /**
     * isShown is true when the row and all its ancestors are visible; otherwise
     * getLocalVisibleRect tells whether any part lies in the visible area.
     */
    private boolean isScrollCognizantViewAndInViewPort(View articleRow) {
        View titleView = articleRow.findViewById(R.id.title);
        if (titleView != null) {
            if (titleView instanceof ScrollCognizantTextview) {

                //check if articleRow is shown on screen or not
                boolean isVisible = false;
                if (articleRow.isShown()) {
                    isVisible = true;
                } else {
                    Rect activityRect = new Rect();
                    isVisible = articleRow.getLocalVisibleRect(activityRect);
                }

                if (isVisible) {
                    return true;
                }
            }
        }
        return false;
    }

    private void trackIfWideScreenRows(View articleRow, boolean appearing) {
        if (articleRow instanceof LinearLayout) {
            LinearLayout wideScreenRow = (LinearLayout) articleRow;
            if (wideScreenRow.getChildCount() > 0) {

                for (int i = 0; i < wideScreenRow.getChildCount(); i++) {
                    View childView = wideScreenRow.getChildAt(i);

                    //Condition to check that this columnView has articleContainer
                    if (childView instanceof LinearLayout || childView instanceof RelativeLayout) {

                        boolean isScrollCognizantTextView = isScrollCognizantViewAndInViewPort(childView);
                        if (isScrollCognizantTextView == true) {
                            Object article = childView.getTag();

                            // A column with no tag or an empty URL returns from the whole method,
                            // so later columns in the row go untracked.
                            if (article == null) {
                                return;
                            }
                            Article genArticle = (Article) article;

                            String articleUrl = genArticle.getArticleURL();

                            if (TextUtils.isEmpty(articleUrl)) {
                                return;
                            }
                            try {
                                if (appearing) {
                                    nativeAIPlugin.onCellAppearing(new URL(articleUrl));
                                } else {
                                    nativeAIPlugin.onCellDisappearing(new URL(articleUrl));
                                }

                                App.log().debug(TAG, String.format("nativeai - article tracked %s - %s ", appearing ? "inViewport" : "outViewport", ((Article) article).getArticleURL()));
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }
}
