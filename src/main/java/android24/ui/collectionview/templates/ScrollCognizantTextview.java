/*
 * Keeps track of whether this text view is on screen by listening to scroll changes in its
 * window's view tree. It registers the listener when attached and removes it when detached. On
 * each scroll it fires an app-wide IN_VIEWPORT or OUT_VIEWPORT event only when visibility flips,
 * with the article set on the view as the payload.
 */
package android24.ui.collectionview.templates;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import app.StringUtils;

import com.miritix.app.App;
import com.miritix.services.Article;

public class ScrollCognizantTextview extends AppCompatTextView implements ViewTreeObserver.OnScrollChangedListener {
    public static final String OUT_VIEWPORT = "outViewport";

    public static final String IN_VIEWPORT = "inViewport";

    /**
     * Starts false, so the first scroll that finds the view visible fires IN_VIEWPORT, but a view
     * that starts hidden fires nothing.
     */
    private boolean isInViewport = false;
    private Article article;
    /**
     * Reused on every scroll callback so the visibility check allocates nothing.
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
        if (observer != null) observer.addOnScrollChangedListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        final ViewTreeObserver observer = getViewTreeObserver();
        if (observer != null) observer.removeOnScrollChangedListener(this);
    }


    @Override
    public void onScrollChanged() {

        // True when any part of the view is visible, so even a partly shown row counts as in the
        // viewport.
        boolean visible = getLocalVisibleRect(bounds);

        if (isInViewport != visible) {
            if (visible) {
                // An article that is null or has an empty title suppresses the event, but the
                // state below is still updated.
                if (article != null && StringUtils.isNotEmpty(article.getTitle())) {
                    App.events().trigger(IN_VIEWPORT, article);
                }
            } else {
                if (article != null && StringUtils.isNotEmpty(article.getTitle())) {
                    App.events().trigger(OUT_VIEWPORT, article);
                }
            }
        }
        // Updated even when no event fired, so setting an article later does not fire until the
        // next visibility change.
        isInViewport = visible;
    }
}
