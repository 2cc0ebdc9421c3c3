package com.quavidor.shakti.ui.common;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page of a list when the user scrolls near its end. Pages are numbered from
 * 0, the page already shown; {@link #onLoadMore(int)} gets 1 for the second page, 2 for the
 * third, and so on.
 * <p>
 * A request counts as pending until the list grows. So a page that adds no items (an empty page
 * at the end of the list, or a failed request) leaves paging stopped: no further page is asked
 * for until {@link #reset()} is called for a new list.
 */
public abstract class LoadMoreItemRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    /**
     * How many items from the end the next page is asked for.
     */
    private static final int VISIBLE_THRESHOLD = 5;

    private final LinearLayoutManager mLayoutManager;
    private int mCurrentPage = 0;
    /**
     * The item count when the last page was asked for.
     */
    private int mPreviousTotalItemCount = 0;
    /**
     * True while waiting for the list to grow; starts true for the first page, which callers load
     * themselves.
     */
    private boolean mLoading = true;

    public LoadMoreItemRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int totalItemCount = mLayoutManager.getItemCount();
        int lastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();

        // A list that got shorter was replaced, so counting starts again from its first page.
        if (totalItemCount < mPreviousTotalItemCount) {
            mCurrentPage = 0;
            mPreviousTotalItemCount = totalItemCount;
            // An emptied list waits for the first page the caller loads; a shorter list that still
            // has items counts as loaded.
            mLoading = totalItemCount == 0;
        }
        // The pending page has arrived once the list has grown.
        if (mLoading && totalItemCount > mPreviousTotalItemCount) {
            mLoading = false;
            mPreviousTotalItemCount = totalItemCount;
        }
        // NO_POSITION means nothing is laid out, so an empty view asks for nothing.
        if (!mLoading && lastVisibleItemPosition != RecyclerView.NO_POSITION
                && lastVisibleItemPosition + VISIBLE_THRESHOLD >= totalItemCount) {
            mCurrentPage++;
            // Set together with the request, so later scroll events cannot ask for the same page
            // again.
            mLoading = true;
            onLoadMore(mCurrentPage);
        }
    }

    /**
     * Starts counting again for a new list whose first page the caller loads itself.
     */
    public void reset() {
        mCurrentPage = 0;
        mPreviousTotalItemCount = 0;
        mLoading = true;
    }

    /**
     * Called to load the given page (1 for the second page).
     */
    public abstract void onLoadMore(int page);
}
