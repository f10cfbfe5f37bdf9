/*
 * Wraps another adapter and appends one footer row holding a progress bar. Positions below the
 * wrapped item count go to the wrapped adapter. The position equal to that count is the footer,
 * which is present unless loadState is STATE_NO_MORE. Callers move the footer through
 * setLoadState, which sends the matching insert, remove or change notification. LoadingViewHolder
 * shows its spinner only in STATE_LOADING, using the state constants of LoadMoreScrollListener.
 */
package d.h.g.s.loadmore;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.kit.DrawableRes;
import app.builder.ViewAnchor;
import app.ui.util.ColorUtils;
import app.ui.util.ViewUtil;

import java.util.List;

public class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_PROGRESS = 1;

    /**
     * Gets the view-holder lifecycle calls for its own holders and the same data observers as this
     * adapter, so its own notifications reach the RecyclerView directly.
     */
    public final RecyclerView.Adapter wrappedAdapter;
    /**
     * Holds one of LoadMoreScrollListener's STATE_ constants. It starts idle, so the footer is
     * present with the spinner hidden.
     */
    public int loadState;

    public LoadMoreAdapter(final RecyclerView.Adapter wrappedAdapter) {
        this.wrappedAdapter = wrappedAdapter;
        loadState = LoadMoreScrollListener.STATE_IDLE;
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        // Footer holders go to the base class; every other holder was created by the wrapped
        // adapter and is routed back to it.
        if (holder instanceof LoadingViewHolder) {
            return super.onFailedToRecycleView(holder);
        }
        return wrappedAdapter.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof LoadingViewHolder) {
            super.onViewAttachedToWindow(holder);
        } else {
            wrappedAdapter.onViewAttachedToWindow(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof LoadingViewHolder) {
            super.onViewDetachedFromWindow(holder);
        }
        wrappedAdapter.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof LoadingViewHolder) {
            super.onViewRecycled(holder);
        } else {
            wrappedAdapter.onViewRecycled(holder);
        }
    }

    /**
     * Wrapped items keep their positions and the footer sits after them, so the wrapped adapter's
     * notifications can go straight to the same observer with positions unchanged.
     */
    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
        wrappedAdapter.registerAdapterDataObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        wrappedAdapter.unregisterAdapterDataObserver(observer);
    }

    public final boolean isFooterVisible() {
        return loadState != LoadMoreScrollListener.STATE_NO_MORE;
    }

    /**
     * A call with the current state returns without notifying. The footer's position is the
     * wrapped item count. E.g. with 10 items, IDLE to LOADING changes item 10 so it rebinds and
     * shows the spinner, LOADING to NO_MORE removes item 10, and NO_MORE to IDLE inserts it again.
     */
    public void setLoadState(final int status) {
        if (this.loadState == status) return;

        // Computed from the old state before it is overwritten below.
        final boolean currentlyVisible = (loadState != LoadMoreScrollListener.STATE_NO_MORE);
        final boolean shouldBeVisible = (status != LoadMoreScrollListener.STATE_NO_MORE);

        this.loadState = status;
        final int itemCount = wrappedAdapter.getItemCount();
        if (currentlyVisible == shouldBeVisible) {
            notifyItemChanged(itemCount);
        } else {
            if (currentlyVisible) {
                notifyItemRemoved(itemCount);
            } else {
                notifyItemInserted(itemCount);
            }
        }
    }

    @Override
    public int getItemCount() {
        return wrappedAdapter.getItemCount() + (isFooterVisible() ? 1 : 0);
    }

    @Override
    public long getItemId(int position) {
        // The footer falls back to the base class id; wrapped rows keep their own ids.
        return (position >= wrappedAdapter.getItemCount()) ? super.getItemId(position) : wrappedAdapter.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        // The footer's type 1 must not match any view type of the wrapped adapter, because
        // onCreateViewHolder routes type 1 to the footer.
        return (position == wrappedAdapter.getItemCount()) ? VIEW_TYPE_PROGRESS : wrappedAdapter.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //do nothing
    }

    /**
     * RecyclerView binds through this payload overload. The footer re-reads loadState on every
     * bind, which is how notifyItemChanged in setLoadState toggles the spinner.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position, List<Object> payloads) {
        if (holder instanceof LoadingViewHolder) {
            super.onBindViewHolder(holder, position, payloads);
            LoadingViewHolder.bind((LoadingViewHolder) holder, loadState);
        } else {
            wrappedAdapter.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return (viewType == VIEW_TYPE_PROGRESS) ?
            LoadingViewHolder.createHolder(parent.getContext()) :
            wrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    public static class LoadingViewHolder extends RecyclerView.ViewHolder {

        /**
         * View ids generated once when the class loads; the constructor uses PROGRESS_BAR_ID to
         * find the bar inside the footer layout.
         */
        public static final int PROGRESS_LAYOUT_ID = ViewUtil.generateViewId();
        public static final int PROGRESS_BAR_ID = ViewUtil.generateViewId();
        public ProgressBar progressBar;

        public static void bind(LoadingViewHolder holder, int loadState) {
            holder.setProgressVisible(loadState);
        }

        /**
         * Builds the footer in code: a full-width frame 48dp high with the progress bar centred
         * inside it.
         */
        public static LoadingViewHolder createHolder(final Context context) {
            final FrameLayout layout = new ViewAnchor<>(
                new FrameLayout(context),
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(context, 48)))
                .setId(PROGRESS_LAYOUT_ID)
                .getView();

            final ProgressBar progressBar = new ViewAnchor<>(
                new ProgressBar(context),
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                .setId(PROGRESS_BAR_ID)
                .apply(item -> {
                    item.setIndeterminate(false);
                    item.setIndeterminateDrawable(ColorUtils.getDrawable(context, DrawableRes.loadMoreProgress));
                })
                .getView();

            layout.addView(progressBar);

            // Copies the bar's existing layout params and adds only centre gravity; this runs
            // after addView.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(progressBar.getLayoutParams());
            params.gravity = Gravity.CENTER;
            progressBar.setLayoutParams(params);

            return new LoadingViewHolder(layout);
        }

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(PROGRESS_BAR_ID);
        }

        /**
         * Hidden (GONE) for both IDLE and NO_MORE.
         */
        public final void setProgressVisible(final int status) {
            progressBar.setVisibility(status == LoadMoreScrollListener.STATE_LOADING ? View.VISIBLE : View.GONE);
        }
    }
}
