// Stand-in for net.cachapa ExpandableLayout 2.0 (not served by Maven Central): a vertical FrameLayout that
// expands and collapses its height with an animation, reporting each step to its OnExpansionUpdateListener
// (0 = collapsed, 1 = expanded). It starts collapsed and turns GONE once a collapse ends.
package net.cachapa.expandablelayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * Expansion is not saved in instance state here, unlike the library, so a recreated view starts
 * collapsed.
 */
public class ExpandableLayout extends FrameLayout {

    private static final int DEFAULT_DURATION = 300;

    private float expansion;
    private boolean expanded;
    private ValueAnimator animator;
    private OnExpansionUpdateListener listener;

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    /**
     * Attributes go only to FrameLayout, so the library's el_expanded and el_duration XML
     * attributes are ignored.
     */
    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        setMeasuredDimension(getMeasuredWidth(), Math.round(height * expansion));
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Always animates; the library also offers expand(false) to jump without animation.
     */
    public void expand() {
        animateTo(true);
    }

    public void collapse() {
        animateTo(false);
    }

    public void setOnExpansionUpdateListener(OnExpansionUpdateListener listener) {
        this.listener = listener;
    }

    private void animateTo(final boolean expand) {
        if (expand == expanded) {
            return;
        }
        expanded = expand;
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(expansion, expand ? 1f : 0f);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(DEFAULT_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setExpansion((float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
            }
        });
        animator.start();
    }

    private void setExpansion(float expansion) {
        if (this.expansion == expansion) {
            return;
        }
        this.expansion = expansion;
        setVisibility(!expanded && expansion == 0f ? GONE : VISIBLE);
        requestLayout();
        if (listener != null) {
            listener.onExpansionUpdate(expansion);
        }
    }

    public interface OnExpansionUpdateListener {

        void onExpansionUpdate(float expansionFraction);
    }
}
