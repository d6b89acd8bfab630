package com.miritix.ui;

import android.widget.AbsListView;

/**
 * Asks for the next page when the list is scrolled to within a few items of its end.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
    private static final int VISIBLE_THRESHOLD = 5;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    /**
     * Starts true so the first items that arrive count as page 1 instead of asking for a load.
     */
    private boolean loading = true;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A shrunk list was reset, so paging starts again.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0;
            previousTotalItemCount = totalItemCount;
            // An emptied list waits for items again; a shorter list that is not empty may load at
            // once.
            loading = totalItemCount == 0;
        }
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
            currentPage++;
        }
        // Example: 20 items, 10 shown from item 6: 6 + 10 + 5 = 21 >= 20, so page currentPage + 1
        // is asked for.
        if (!loading && firstVisibleItem + visibleItemCount + VISIBLE_THRESHOLD >= totalItemCount) {
            loading = true;
            onLoadMore(currentPage + 1, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
