package com.zenredor.util;

import android.widget.AbsListView;

/**
 * Asks for the next page when the list is scrolled to within visibleThreshold items of its end.
 */
public abstract class InfiniteScrollListener implements AbsListView.OnScrollListener {

    private final int visibleThreshold;
    private int currentPage = 1;
    private int previousTotalItemCount;
    private boolean loading = true;

    public InfiniteScrollListener(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }

    /** Loads page (counted from 2) of the list, which holds totalItemsCount items so far. */
    public abstract void loadMore(int page, int totalItemsCount);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount < previousTotalItemCount) {
            // The list was emptied: start again from the first page.
            currentPage = 1;
            previousTotalItemCount = totalItemCount;
            loading = totalItemCount == 0;
        }
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        if (!loading && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
            currentPage++;
            loading = true;
            loadMore(currentPage, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
