package com.miritix.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.miritix.app.App;
import com.miritix.ui.articles.ArticleTemplateView;
import com.miritix.ui.articles.ArticleViewPager;

public class CustomWebView extends WebView {

    private boolean hasScrolled = false;
    private boolean isStandalone = false;
    private String articleId;
    private String articleUrl;

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public CustomWebView(final Context context, final AttributeSet attr, final int defStyle) {
        super(context, attr, defStyle);
    }

    @Override
    public int getContentHeight() {
        return this.computeVerticalScrollRange();
    }

    public void setArticleUrl(String articleUrl) {
        this.articleUrl = articleUrl;
    }

    public void setHasScrolled(boolean hasScrolled) {
        this.hasScrolled = hasScrolled;
    }

    public void setScrollPercentage() {
        if (TextUtils.isEmpty(articleId) || TextUtils.isEmpty(articleUrl))
            return;

        // Only the article currently in the pager, or a standalone view, records progress.
        if ((isStandalone == false && articleId.equals(ArticleViewPager.currentArticleId)) || isStandalone) {
            // Once fully read after scrolling, the value stays at 100% instead of dropping on
            // scrolling back up.
            ArticleViewPager.PERCENTAGE_READ = (this.hasScrolled && ArticleViewPager.PERCENTAGE_READ == 1.0f) ? 1.0f : calcReadPercent();

            //stored for the current session
            ArticleViewPager.PERCENTAGES_READ.put(articleId, ArticleViewPager.PERCENTAGE_READ);
            //stored for subsequent sessions
            App.prefs().set(ArticleTemplateView.ARTICLE_PERCENTAGE, ArticleViewPager.PERCENTAGE_READ);
        }
    }

    private float calcReadPercent() {
        float webviewHeight = this.getContentHeight();

        // Read position is the bottom edge of the visible area. Example: scrollY 500, height 800,
        // content 2600 gives 50%.
        float scrollY = this.getScrollY() + this.getHeight();
        float percentOfHeightRead = scrollY / webviewHeight;

        if (!this.hasScrolled && percentOfHeightRead == 1.0f) {
            // a fully visible document is not counted as read before the user has scrolled
            percentOfHeightRead = 0.0f;
        }

        // Restrict the percent read to the 0%-100% range.
        return Math.min(Math.max(0, percentOfHeightRead), 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        /* Let the parent intercept touch events again */
        this.requestDisallowInterceptTouchEvent(false);
        return super.onTouchEvent(event);
    }

    @Override
    protected void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
        /* We must only update the percentage when the user has scrolled the changed webview */
        setScrollPercentage();
        // The flag is set after the update, so the first scroll is still measured as unscrolled.
        if (this.hasScrolled == false) {
            this.hasScrolled = true;
        }
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }


    @Override
    public void invalidate() {
        super.invalidate();
        /* if the webview has changed it's content and the user hasn't scrolled yet we must update the percentage */
        if (getContentHeight() > 0 && this.hasScrolled == false && ArticleViewPager.PERCENTAGE_READ == 0.0f) {
            setScrollPercentage();
        }
    }

    public void setStandalone(boolean standalone) {
        isStandalone = standalone;
    }
}
