/*
 * Horizontally scrolling tab strip bound to a ViewPager. notifyDataSetChanged builds one tab view
 * per adapter page through the customiser, which gives icon-only tabs by default. Each tab gets
 * its index and the shared click listener, and a click switches the pager page or fires the
 * reselect callback. The indicator takes the pager's page-change listener slot and forwards events
 * to an optional listener of its own. On page selection it marks the matching tab selected and
 * posts a smooth scroll that centers it. onMeasure computes a maximum tab width, which the tab
 * views read while measuring.
 */
package com.miritix.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miritix.app.App;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.PageIndicator;

public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

    /**
     * Used in place of a null page title.
     */
    private static final CharSequence EMPTY_TITLE = "";

    public interface OnTabReselectedListener {

        /**
         * Callback when a tab that is already selected is chosen again by the user.
         * 
         * @param position Position of the current center item.
         */
        void onTabReselected(int position);
    }

    public interface TabViewIndicator {

        public View getView();

        public void setIndex(int index);

        public void setText(CharSequence text);

        public int getIndex();

        public void setIconRes(int resId);
    }

    public interface TabIndicatorCustomiser {
        public TabViewIndicator getIndicator(int index);
    }

    /**
     * Default gives every index an IconTabViewIndicator, so titles are not shown. setTabCustomiser
     * must be called before tabs are built to take effect.
     */
    private TabIndicatorCustomiser customizer = new TabIndicatorCustomiser() {

        public TabViewIndicator getIndicator(int index) {
            return new IconTabViewIndicator(TabPageIndicator.this);
        }
    };

    /**
     * Tab that shows text. The interface's setText is satisfied by TextView's own setText.
     */
    public static class TextTabViewIndicator extends TextView implements TabViewIndicator {

        private TabPageIndicator tpi;

        private int mIndex;

        public TextTabViewIndicator(TabPageIndicator view) {
            this(view, R.attr.vpiTabPageIndicatorStyle);
        }

        public TextTabViewIndicator(TabPageIndicator tpi, int defStyle) {
            super(tpi.getContext(), null, defStyle);
            this.tpi = tpi;
            setFocusable(true);
        }

        public static enum IconPos {
            TOP,
            BOTTOM,
            LEFT,
            RIGHT,
            NONE;

        }

        /**
         * Side on which setIconRes places the icon. It must be set before setIconRes is called,
         * and NONE gives no icon.
         */
        public IconPos iconPos = IconPos.TOP;

        /**
         * Adds state_first and/or state_last from the tab's position among its siblings, so
         * drawable selectors can style the ends differently. The extra space of 2 leaves room for
         * both states. For example, with 3 tabs index 0 gets first, index 2 gets last and index 1
         * gets neither; a single tab gets both. Without a parent, only the plain states are
         * returned.
         */
        @Override
        protected int[] onCreateDrawableState(int extraSpace) {
            ViewGroup vg = (ViewGroup) getParent();
            if (vg == null)
                return super.onCreateDrawableState(extraSpace);
            int count = vg.getChildCount();
            View first = vg.getChildAt(0);
            boolean isFirst = first == this;

            View last = vg.getChildAt(count - 1);
            boolean isLast = last == this;
            final int[] drawableState = super.onCreateDrawableState(extraSpace + 2);

            if (isFirst && isLast) {
                App.log().debug(this, "onCreateDrawableState - first && last");
                mergeDrawableStates(drawableState, STATE_ONLY_ONE);
            } else {
                if (isFirst) {
                    mergeDrawableStates(drawableState, STATE_FIRST);
                    App.log().debug(this, "onCreateDrawableState - first ");
                } else if (isLast) {
                    mergeDrawableStates(drawableState, STATE_LAST);
                    App.log().debug(this, "onCreateDrawableState -  last");
                }
            }

            return drawableState;
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Re-measure if we went beyond our maximum size.
            if (tpi.mMaxTabWidth > 0 && getMeasuredWidth() > tpi.mMaxTabWidth) {
                super.onMeasure(MeasureSpec.makeMeasureSpec(tpi.mMaxTabWidth, MeasureSpec.EXACTLY),
                        heightMeasureSpec);
            }
        }

        public int getIndex() {
            return mIndex;
        }

        @Override
        public void setIconRes(int resId) {
            // Only the side matching iconPos gets resId; the other sides get 0, meaning no
            // drawable.
            super.setCompoundDrawablesWithIntrinsicBounds(
                    iconPos == IconPos.LEFT ? resId : 0,
                    iconPos == IconPos.TOP ? resId : 0,
                    iconPos == IconPos.RIGHT ? resId : 0,
                    iconPos == IconPos.BOTTOM ? resId : 0);
        }

        public void setIndex(int index) {
            this.mIndex = index;
        }

        public View getView() {
            return this;
        };

    }

    /**
     * Image-only tab. Its setText does nothing, so titles are dropped.
     */
    public static class IconTabViewIndicator extends ImageView implements TabViewIndicator {

        private TabPageIndicator tpi;

        private int mIndex;

        public IconTabViewIndicator(TabPageIndicator view) {
            this(view, R.attr.vpiTabPageIndicatorStyle);
        }

        public IconTabViewIndicator(TabPageIndicator tpi, int defStyle) {
            super(tpi.getContext(), null, defStyle);
            this.tpi = tpi;
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Re-measure if we went beyond our maximum size.
            if (tpi.mMaxTabWidth > 0 && getMeasuredWidth() > tpi.mMaxTabWidth) {
                super.onMeasure(MeasureSpec.makeMeasureSpec(tpi.mMaxTabWidth, MeasureSpec.EXACTLY),
                        heightMeasureSpec);
            }
        }

        public int getIndex() {
            return mIndex;
        }

        public void setText(CharSequence text) {

        }

        @Override
        public void setIconRes(int resId) {
            super.setImageResource(resId);
        }

        public void setIndex(int index) {
            this.mIndex = index;
        }

        public View getView() {
            return this;
        };

    }

    /**
     * Drawable states merged by onCreateDrawableState for a tab that is both first and last.
     */
    private static final int[] STATE_ONLY_ONE = {
            android.R.attr.state_first, android.R.attr.state_last
    };

    private static final int[] STATE_FIRST = {
            android.R.attr.state_first
    };

    private static final int[] STATE_LAST = {
            android.R.attr.state_last
    };

    private final View.OnClickListener mTabClickListener = new View.OnClickListener() {

        public void onClick(View view) {
            // The cast holds because addTab registers this listener on indicator views that return
            // themselves. A custom customiser must return views that implement TabViewIndicator.
            // The old index is read before switching, so a repeated click can be detected.
            TabViewIndicator tabView = (TabViewIndicator) view;
            final int oldSelected = mViewPager.getCurrentItem();
            final int newSelected = tabView.getIndex();
            mViewPager.setCurrentItem(newSelected);
            if (oldSelected == newSelected && mTabReselectedListener != null) {
                mTabReselectedListener.onTabReselected(newSelected);
            }
        }
    };

    private final LinearLayout mTabLayout;

    /**
     * Pending centering scroll, kept so it can be cancelled on detach and posted again on attach.
     */
    private Runnable mTabSelector;

    private OnTabReselectedListener mTabReselectedListener;

    /**
     * A value of -1 means no cap.
     */
    private int mMaxTabWidth;

    /**
     * Last selected index. It is applied again after a size change and after tabs are rebuilt.
     */
    private int mSelectedTabIndex;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);

        mTabLayout = new LinearLayout(context);
        addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        mTabReselectedListener = listener;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final boolean lockedExpanded = widthMode == MeasureSpec.EXACTLY;
        // With an exact width the viewport is filled, so the weight-1 tabs stretch across it.
        setFillViewport(lockedExpanded);

        final int childCount = mTabLayout.getChildCount();
        // With a known width, three or more tabs get 40% of it and two tabs get half. For example,
        // a 1080 px strip gives 432 or 540. One tab, or an unspecified width, gives no cap.
        if (childCount > 1 && (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)) {
            if (childCount > 2) {
                mMaxTabWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.4f);
            } else {
                mMaxTabWidth = MeasureSpec.getSize(widthMeasureSpec) / 2;
            }
        } else {
            mMaxTabWidth = -1;
        }

        final int oldWidth = getMeasuredWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int newWidth = getMeasuredWidth();

        if (lockedExpanded && oldWidth != newWidth) {
            // Recenter the tab display if we're at a new (scrollable) size.
            setCurrentItem(mSelectedTabIndex);
        }
    }

    private void animateToTab(final int position) {
        final View tabView = mTabLayout.getChildAt(position);
        // Drops any pending scroll so only the latest target is scrolled to.
        if (mTabSelector != null) {
            removeCallbacks(mTabSelector);
        }
        mTabSelector = new Runnable() {

            public void run() {
                // Left offset minus half the spare width. For example, a tab at left 800 and 200
                // wide in a 600 px strip gives a scroll position of 800 − 200 = 600. It is posted
                // so that it runs after layout has positioned the tab.
                final int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
                smoothScrollTo(scrollPos, 0);
                // Cleared so onAttachedToWindow won't post a scroll that has already run.
                mTabSelector = null;
            }
        };
        post(mTabSelector);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mTabSelector != null) {
            // Re-post the selector we saved
            post(mTabSelector);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mTabSelector != null) {
            removeCallbacks(mTabSelector);
        }
    }

    private void addTab(int index, CharSequence text, int iconResId) {
        TabViewIndicator indicator = customizer.getIndicator(index);
        indicator.setIndex(index);
        // The click listener is set before the view is added. Width 0 with weight 1 makes the tabs
        // share the width equally.
        indicator.getView().setOnClickListener(mTabClickListener);
        indicator.setText(text);
        if (iconResId != 0) {
            indicator.setIconRes(iconResId);
        }
        mTabLayout.addView(indicator.getView(), new LinearLayout.LayoutParams(0,
                LayoutParams.MATCH_PARENT, 1));
    }

    private ViewPager.OnPageChangeListener mListener;

    public void onPageScrollStateChanged(int arg0) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(arg0);
        }
    }

    public void onPageScrolled(int arg0, float arg1, int arg2) {
        if (mListener != null) {
            mListener.onPageScrolled(arg0, arg1, arg2);
        }
    }

    public void onPageSelected(int arg0) {
        // Syncs the tab selection before forwarding the event.
        setCurrentItem(arg0);
        if (mListener != null) {
            mListener.onPageSelected(arg0);
        }
    }

    private ViewPager mViewPager;

    public void setViewPager(ViewPager pager) {
        // Binding the same pager again does nothing. The old pager's listener is cleared, and a
        // pager without an adapter is rejected with an exception.
        if (this.mViewPager == pager) {
            return;
        }
        if (this.mViewPager != null) {
            this.mViewPager.setOnPageChangeListener(null);
        }
        final PagerAdapter adapter = pager.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        this.mViewPager = pager;
        // This takes the pager's single listener slot, so other code must use
        // setOnPageChangeListener on this class.
        pager.setOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        // Requires a bound pager. It removes every tab and builds them again from the adapter.
        mTabLayout.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        IconPagerAdapter iconAdapter = null;
        if (adapter instanceof IconPagerAdapter) {
            iconAdapter = (IconPagerAdapter) adapter;
        }
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            if (title == null) {
                title = EMPTY_TITLE;
            }
            int iconResId = 0;
            if (iconAdapter != null) {
                iconResId = iconAdapter.getIconResId(i);
            }
            addTab(i, title, iconResId);
        }
        // For example, with count 3 a stored index of 5 becomes 2.
        if (mSelectedTabIndex > count) {
            mSelectedTabIndex = count - 1;
        }
        setCurrentItem(mSelectedTabIndex);
        requestLayout();
    }

    public void setViewPager(ViewPager view, int initialPosition) {
        // Binding selects the previously stored index, and then the requested position replaces
        // it.
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    /**
     * Throws until a pager is bound. Only the tab at item is marked selected and scrolled to; an
     * index out of range selects no tab and does not scroll.
     */
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mSelectedTabIndex = item;
        mViewPager.setCurrentItem(item);

        final int tabCount = mTabLayout.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            final View child = mTabLayout.getChildAt(i);
            final boolean isSelected = (i == item);
            child.setSelected(isSelected);
            if (isSelected) {
                animateToTab(item);
            }
        }
    }

    /**
     * Receives the page events forwarded from the pager.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.mListener = listener;
    }

    public void setTabCustomiser(TabIndicatorCustomiser c) {
        customizer = c;
    }

}
