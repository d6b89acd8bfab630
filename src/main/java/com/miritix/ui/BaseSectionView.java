package com.miritix.ui;

import android.support.v4.view.ViewPager;

import com.miritix.app.Fragment;

public abstract class BaseSectionView  extends Fragment {

    public abstract ViewPager getViewPager();

    /* Helper method for sections to determine if a view is in a visible pager tab */
    public boolean isCurrentPagerFragment(Fragment fragment) {
        // Compares the fragment against the one the adapter returns for the current page; with no
        // pager or no children it is never current.
        ViewPager pager = getViewPager();
        if(pager != null && pager.getChildCount() > 0) {
            Object viewToCompare = pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
            return viewToCompare == fragment;
        } else {
            return false;
        }
    }
}
