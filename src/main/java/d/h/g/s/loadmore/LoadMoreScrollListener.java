/*
 * Tracks the load-more state and calls OnLoadMoreListener when a scroll settles at the bottom of
 * the list. Once it fires, the state is LOADING and no further request is made until the caller
 * resets it with setScrollState, e.g. to IDLE after a page arrives or to NO_MORE when the data
 * ends.
 */
package d.h.g.s.loadmore;

import androidx.recyclerview.widget.RecyclerView;

public class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

    public static final int STATE_LOADING = 0;
    public static final int STATE_IDLE = 1;
    public static final int STATE_NO_MORE = 2;

    public int scrollState = STATE_IDLE;
    public OnLoadMoreListener loadMoreListener = null;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        if (loadMoreListener != null) {
            final boolean canLoadMore = scrollState != STATE_LOADING && scrollState != STATE_NO_MORE;
            // Fires only when scrolling comes to rest and the list cannot scroll further down. The
            // state becomes LOADING before the callback, so a callback that resets the state
            // synchronously is not overwritten.
            if (canLoadMore && !recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                setScrollState(STATE_LOADING);
                loadMoreListener.onLoadMore();
            }
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public void setLoadMoreListener(final OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setScrollState(final int scrollState) {
        this.scrollState = scrollState;
    }
}
