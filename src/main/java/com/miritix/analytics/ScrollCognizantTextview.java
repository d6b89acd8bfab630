/*
 * A text view that reports its article to the native AI tracking plugin when the view scrolls into
 * or out of the visible area. While attached it is registered as a scroll listener on the view
 * tree. On each scroll it compares the current visibility from getLocalVisibleRect with the cached
 * isInViewport flag, and only a change calls onCellAppearing or onCellDisappearing with the
 * article URL. The static flags isScrolling and isViewPagerScrolling are shared by every instance
 * and gate all reporting, which runs only while isScrolling is true and isViewPagerScrolling is
 * false.
 */
package com.miritix.analytics;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import app.StringUtils;

import com.miritix.cms.ArticleUtils;
import com.miritix.services.Article;

import java.net.MalformedURLException;
import java.net.URL;

public class ScrollCognizantTextview extends AppCompatTextView implements ViewTreeObserver.OnScrollChangedListener {

    public static String TAG = "nativeai";

    /**
     * Last known visibility. It is refreshed on attach, on visibility change and on every scroll
     * that passes the gates, and reset to false on detach.
     */
    private boolean isInViewport = false;

    public final static String IN_VIEWPORT = "inViewport";

    public final static String OUT_VIEWPORT = "outViewport";

    /**
     * Shared by all instances; scroll events are ignored unless code outside this class sets this
     * to true.
     */
    public static boolean isScrolling = false;

    public static boolean isViewPagerScrolling = false;

    private Article article;

    /**
     * Reused buffer for getLocalVisibleRect, so a visibility check does not allocate a new Rect.
     */
    Rect bounds = new Rect();

    public ScrollCognizantTextview(Context context) {
        super(context);
    }

    public ScrollCognizantTextview(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollCognizantTextview(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * True when any part of the view is visible, as getLocalVisibleRect reports; bounds is
     * overwritten as a side effect.
     */
    public boolean getIsInViewport() {
        if (!this.getLocalVisibleRect(bounds)) {
            return false;
        }
        return true;
    }

    public Article getArticle() {
        return article;
    }

    public void setArticle(Article article) {
        this.article = article;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        final ViewTreeObserver observer = getViewTreeObserver();

        if (observer != null) {
            observer.addOnScrollChangedListener(this);
            // Seeds the cached state so the first scroll reports only a real change, not the
            // starting position.
            isInViewport = getIsInViewport();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        final ViewTreeObserver observer = getViewTreeObserver();

        if (observer != null) {
            observer.removeOnScrollChangedListener(this);
            isInViewport = false;
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        isInViewport = getIsInViewport();
    }

    @Override
    public void onScrollChanged() {

        // These early returns also skip updating isInViewport, so a change that happens while
        // gated is reported at the next scroll that passes.
        if (!isScrolling || isViewPagerScrolling) {
            return;
        }

        if (article == null) {
            return;
        }

        // No transition is reported unless both the article's breadcrumb category and the
        // tracker's static category are set.
        if (ArticleUtils.getCategory(article.getCategoryBreadCrumb()) == null || NativeAiTrackingUtil.category == null) {
            return;
        }

        final boolean newVisibility = getIsInViewport();

        // Example: cached false and now visible gives onCellAppearing; cached true and now hidden
        // gives onCellDisappearing; equal values report nothing.
        if (this.isInViewport != newVisibility) {
            if (newVisibility) {
                if (article != null && StringUtils.isNotEmpty(article.getArticleURL())) {
                    try {
                        NativeAiTrackingUtil.getInstance().nativeAIPlugin.onCellAppearing(new URL(article.getArticleURL()));
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (article != null && StringUtils.isNotEmpty(article.getArticleURL())) {
                    try {
                        NativeAiTrackingUtil.getInstance().nativeAIPlugin.onCellDisappearing(new URL(article.getArticleURL()));
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        this.isInViewport = newVisibility;
    }
}
