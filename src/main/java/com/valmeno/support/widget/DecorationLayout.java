/*
 * Hosts one content child under an optional header and scrolls itself, so the header slides out of
 * view before the nested-scrolling content moves. Each measure pass sets headerHeight from the
 * header's measured height plus its vertical margins. Layout then pushes the content down by
 * headerHeight. The nested-scroll callbacks send vertical deltas to consumeScroll, which keeps
 * getScrollY() between 0 and headerHeight. When scrolling stops with a sticky header only partly
 * shown, an animation snaps the scroll to one end. The content must be the first child inflated
 * from XML, and a header is inserted in front of it at index 0.
 */
package com.valmeno.support.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.NestedScrollingParent3;

import app.ui.support.StyleableResources;

public class DecorationLayout extends FrameLayout implements NestedScrollingParent3 {

    /**
     * When true, onStartNestedScroll accepts any vertical nested scroll, even from a target that
     * cannot scroll.
     */
    public boolean alwaysScrollable;
    /**
     * -1 means there is no header layout to inflate; onFinishInflate tests for that value and
     * setHeaderView writes it back.
     */
    public int headerLayoutId;

    /**
     * Recomputed on every measure pass; it is both the content's downward offset and the upper
     * limit of this view's scrollY.
     */
    public int headerHeight;
    /**
     * When set, onStopNestedScroll snaps a partly hidden header fully open or fully closed.
     */
    public boolean stickyHeader;

    public View headerView;
    public View contentView;

    public final LayoutInflater inflater;

    public DecorationLayout(@NonNull Context context) {
        this(context, null);
    }

    public DecorationLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the header layout, sticky and always-scrollable attributes, with defaults of -1, false
     * and false, then recycles the TypedArray.
     */
    public DecorationLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.inflater = LayoutInflater.from(context);
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableResources.DECORATION_LAYOUT);
        headerLayoutId = ta.getResourceId(StyleableResources.DECORATION_LAYOUT_HEADER_LAYOUT, -1);
        stickyHeader = ta.getBoolean(StyleableResources.DECORATION_LAYOUT_STICKY_HEADER, false);
        alwaysScrollable = ta.getBoolean(StyleableResources.DECORATION_LAYOUT_ALWAYS_SCROLLABLE, false);
        ta.recycle();
    }


    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes, int type) {

    }

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes, int type) {
        // Vertical scrolls only; one is accepted if it is forced, if the target can still move
        // either way, if the header is partly scrolled off, or if a RecyclerView target is not at
        // its edge.
        return (alwaysScrollable
                || target.canScrollVertically(1)
                || target.canScrollVertically(-1)
                || ((headerHeight > 0 && getScrollY() > 0) ||
                (target instanceof RecyclerView && !isRecyclerViewAtEdge((RecyclerView) target)))
        ) && (axes & View.SCROLL_AXIS_VERTICAL) != 0;
    }


    /**
     * True only when the RecyclerView cannot scroll either way and its last visible item ends
     * within the height left beside the header; with height 800 and headerHeight 200, that bottom
     * must be at most 600. A missing view, or a layout manager that is not a LinearLayoutManager,
     * also counts as at the edge.
     */
    public final boolean isRecyclerViewAtEdge(@NonNull RecyclerView target) {
        if (!target.canScrollVertically(1) && !target.canScrollVertically(-1)) {
            RecyclerView.LayoutManager layoutManager = target.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                View lastView = layoutManager.findViewByPosition(((LinearLayoutManager) layoutManager).findLastVisibleItemPosition());
                return lastView == null || lastView.getBottom() <= target.getHeight() - headerHeight;
            }
            return true;
        }
        return false;
    }

    @Override
    public void onStopNestedScroll(@NonNull View target, int type) {
        int scrollY = getScrollY();
        if (stickyHeader
                && scrollY != 0
                && scrollY != headerHeight
                && headerHeight != 0
        ) {
            // Picks the nearer end: with headerHeight 200, a scrollY of 100 goes back to 0 and a
            // scrollY of 101 goes on to 200.
            int targetY = scrollY <= headerHeight / 2 ? 0 : headerHeight;
            // Duration grows with distance, 60 ms plus 0.5 ms per pixel, so 100 pixels take 60 +
            // 100/600*300 = 110 ms.
            int duration = (int) (60
                    + ((Math.abs(targetY - scrollY)) / 600f) * 300);

            // Animates the scrollY property through setScrollY, so the header and content move
            // together.
            ObjectAnimator animator = ObjectAnimator.ofInt(this, "scrollY", targetY)
                    .setDuration(duration);
            animator.start();
        }
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        // Pre-scroll lets this layout take the delta before the target scrolls its own content.
        consumeScroll(target, dy, consumed);
    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, @NonNull int[] consumed) {
        // Only the part the target could not use is offered here, for example an overscroll past
        // its top.
        consumeScroll(target, dyUnconsumed, consumed);
    }

    /**
     * The older overload is left empty because the overload that takes a consumed array handles
     * these events.
     */
    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {

    }

    /**
     * Scrolls this layout by as much of offsetY as fits within 0..headerHeight, and writes that
     * amount to consumed[1] so the target gets only the rest. For example, headerHeight 200,
     * scrollY 150 and offsetY 80 scroll by 50.
     */
    public final void consumeScroll(@NonNull View target, int offsetY, @NonNull int[] consumed) {
        if (offsetY == 0) {
            return;
        }
        // only while the target is at its top
        if (!target.canScrollVertically(-1)) {
            int currentScroll = getScrollY();
            int dy = offsetY > 0 ? Math.min(headerHeight - currentScroll, offsetY) : Math.max(-currentScroll, offsetY);
            scrollBy(0, dy);
            consumed[1] = dy;
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The first XML child is taken as content; this must happen before the header is inserted
        // at index 0.
        contentView = getChildAt(0);
        if (contentView == null) {
            throw new NullPointerException("The decorationLayout has no child!");
        }
        if (headerLayoutId != -1)
            setHeaderView(inflater.inflate(headerLayoutId, this, false));
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (contentView != null) {
            // Runs after FrameLayout has laid out every child at the top, so only the content
            // moves below the header.
            contentView.offsetTopAndBottom(headerHeight);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView == null) {
            headerHeight = 0;
            return;
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) headerView.getLayoutParams();
        // Margins count toward the header's height, so a measured height of 120 with margins of 8
        // and 8 gives 136.
        headerHeight = headerView.getMeasuredHeight()
                + layoutParams.topMargin
                + layoutParams.bottomMargin;
    }

    public void setAlwaysScrollable(boolean alwaysScrollable) {
        this.alwaysScrollable = alwaysScrollable;
    }

    /**
     * Replaces any current header and clears headerLayoutId. Passing null removes the header, and
     * requestLayout makes the next measure recompute headerHeight.
     */
    public void setHeaderView(View headerView) {
        if (this.headerView != null)
            removeView(this.headerView);

        if (contentView == null) {
            // The content reference is captured before addView puts the header at index 0, which
            // would shift the content to index 1.
            contentView = getChildAt(0);
        }
        this.headerLayoutId = -1;
        this.headerView = headerView;

        if (headerView == null) {
            return;
        }
        addView(headerView, 0);
        requestLayout();
    }

    public void setStickyHeaderEnabled(boolean stickyHeader) {
        this.stickyHeader = stickyHeader;
    }

    @Override
    public boolean onNestedFling(@NonNull View target, float velocityX, float velocityY, boolean consumed) {
        // Fling handling is delegated only on API 21 and above; otherwise false leaves the fling
        // to the target.
        if (Build.VERSION.SDK_INT >= 21)
            return super.onNestedFling(target, velocityX, velocityY, consumed);
        return false;
    }

    @Override
    public boolean onNestedPreFling(@NonNull View target, float velocityX, float velocityY) {
        if (Build.VERSION.SDK_INT >= 21)
            return super.onNestedPreFling(target, velocityX, velocityY);
        return false;
    }

    /**
     * Same handling as the typed pre-scroll callback, for callers that use the older interface.
     */
    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed) {
        consumeScroll(target, dy, consumed);
    }
}
