/*
 * Lays RecyclerView items out left to right and wraps to a new row when the next item would
 * overflow the width inside the padding; the rows scroll vertically. onLayoutChildren measures
 * every adapter item, stores its Rect in itemRects and groups items into FlowLine rows. Each row
 * is as tall as its tallest item, and finishLine centres shorter items vertically within their
 * row. layoutLines attaches each stored view at its Rect shifted up by scrollOffset.
 * scrollVerticallyBy clamps scrollOffset between 0 and totalHeight minus the inner height, then
 * runs layoutLines again.
 */
package com.valmeno.support.widget;

import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class FlowLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Refers to this instance; getAvailableWidth reads the size through it.
     */
    public final FlowLayoutManager self = this;
    /**
     * Size and padding are cached by onLayoutChildren only while no children are attached.
     * scrollOffset is how far the content has moved up, and totalHeight is the summed height of
     * all rows.
     */
    public int width, height, paddingLeft, paddingTop, paddingRight,
            availableWidth, scrollOffset = 0, totalHeight = 0;

    /**
     * The row being filled; finishLine stores it in lines and starts a new one.
     */
    public FlowLine currentLine = new FlowLine();
    public final List<FlowLine> lines = new ArrayList<>();
    /**
     * Keyed by adapter position, in content coordinates before scrollOffset is applied.
     */
    public final SparseArray<Rect> itemRects = new SparseArray<>();

    @Override
    public int scrollVerticallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Keeps scrollOffset within 0..totalHeight minus the inner height. With totalHeight 1500,
        // inner height 600, offset 800 and delta 200, the delta is cut to 100 and the offset
        // becomes 900; the clamped amount is returned as the distance consumed.
        if (scrollOffset + dx < 0) {
            dx = -scrollOffset;
        } else if (scrollOffset + dx > totalHeight - getAvailableWidth()) {
            dx = totalHeight - getAvailableWidth() - scrollOffset;
        }
        scrollOffset += dx;

        // Shifts the attached children at once; layoutLines then places every view again at its
        // stored Rect.
        offsetChildrenVertical(-dx);

        layoutLines(recycler, state);

        return dx;
    }

    /**
     * 重新布局所有行
     */
    public final void layoutLines(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.isPreLayout() || getItemCount() == 0) {
            return;
        }

        Rect visibleRect = new Rect(getPaddingLeft(), getPaddingTop() + scrollOffset,
                getWidth() - getPaddingRight(),
                scrollOffset + (getHeight() - getPaddingBottom()));

        for (int i = 0; i < lines.size(); i++) {
            FlowLine line = lines.get(i);

            float lineTop = line.top;
            List<FlowItem> items = line.items;
            for (int j = 0; j < items.size(); j++) {
                View scrap = items.get(j).view;

                // Each stored view is measured and added before it is placed, because
                // onLayoutChildren removed all views.
                measureChildWithMargins(scrap, 0, 0);
                addView(scrap);

                Rect rect= items.get(j).rect;
                // Subtracting scrollOffset turns content coordinates into on-screen positions.
                layoutDecorated(scrap, rect.left, rect.top - scrollOffset,
                        rect.right, rect.bottom - scrollOffset);
            }
        }
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // All row and rect state is rebuilt from scratch on every layout pass.
        totalHeight = 0;

        currentLine = new FlowLine();
        lines.clear();
        itemRects.clear();

        removeAllViews();

        // An empty adapter scraps the views and resets scrolling to the top.
        if (getItemCount() == 0) {
            detachAndScrapAttachedViews(recycler);
            scrollOffset = 0;
            return;
        }

        if (getChildCount() == 0 && state.isPreLayout()) {
            return;
        }

        detachAndScrapAttachedViews(recycler);
        if (getChildCount() == 0) {
            width = getWidth();
            height = getHeight();
            paddingLeft = getPaddingLeft();
            paddingRight = getPaddingRight();
            paddingTop = getPaddingTop();

            availableWidth = width - paddingLeft - paddingRight;
        }

        // The first row starts just below the top padding.
        int top = paddingTop;

        int lineWidth = 0, childCount = getItemCount(), lineHeight = 0, childTop = top;

        for (int i = 0; i < childCount; i++) {
            View scrap = recycler.getViewForPosition(i);
            // GONE items take no space, but if one is the last item the open row is still closed
            // and its height counted.
            if (View.GONE == scrap.getVisibility()) {
                if (i == childCount - 1) {
                    finishLine();
                    totalHeight += lineHeight;
                }
                continue;
            }
            measureChildWithMargins(scrap, 0, 0);
            int childWidth = getDecoratedMeasuredWidth(scrap);
            int childHeight = getDecoratedMeasuredHeight(scrap);

            // The item fits if the row stays within availableWidth. With 300 available and 200
            // used, a 100-pixel item fits exactly, and a 101-pixel item wraps.
            if (lineWidth + childWidth <= availableWidth) {
                int childLeft = lineWidth + paddingLeft;

                Rect childRect = itemRects.get(i);
                if (childRect == null) {
                    childRect = new Rect();
                }
                childRect.set(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
                itemRects.put(i, childRect);

                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);

                currentLine.addItem(new FlowItem(childHeight, scrap, childRect));
                currentLine.setTop(childTop);
                currentLine.setHeight(lineHeight);
            } else {
                // The full row is closed first, so childTop moves down by that row's height before
                // the item starts a new row at the left padding.
                finishLine();

                childTop = childTop + lineHeight;
                totalHeight += lineHeight;
                lineWidth = childWidth;
                lineHeight = childHeight;
                int childLeft = paddingLeft;

                Rect childRect = itemRects.get(i);
                if (childRect == null) {
                    childRect = new Rect();
                }
                childRect.set(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
                itemRects.put(i, childRect);

                currentLine.addItem(new FlowItem(childHeight, scrap, childRect));
                currentLine.setTop(childTop);
                currentLine.setHeight(childHeight);
            }

            // The last item closes its row and adds that row's height.
            if (i == childCount - 1) {
                finishLine();
                totalHeight += lineHeight;
            }
        }

        // totalHeight is never less than the inner height, which keeps the scroll range in
        // scrollVerticallyBy from going negative.
        totalHeight = Math.max(totalHeight, getAvailableWidth());
        layoutLines(recycler, state);
    }

    /**
     * 完成当前Line以及line内Item的位置调整，和添加
     */
    public final void finishLine() {
        List<FlowItem> items = currentLine.items;

        for (int j = 0; j < items.size(); j++) {
            FlowItem item = items.get(j);
            View childScrap = item.view;
            // The adapter position is read back from the view, to find its Rect in itemRects.
            int itemPosition = getPosition(childScrap);

            float itemTop = itemRects.get(itemPosition).top;
            float lineTop = currentLine.top
                    + (currentLine.height - items.get(j).height) / 2f;

            if (itemTop < lineTop) {
                int childLeft = itemRects.get(itemPosition).left;
                int childTop = (int) (currentLine.top + (currentLine.height - items.get(j).height) / 2f);
                int childRight = itemRects.get(itemPosition).right;
                int childBottom = (int) (currentLine.top + (currentLine.height - items.get(j).height) / 2f
                        + getDecoratedMeasuredHeight(childScrap));
                Rect rect = itemRects.get(itemPosition);
                if (rect == null) {
                    rect = new Rect();
                }
                rect.set(childLeft, childTop, childRight, childBottom);
                itemRects.put(itemPosition, rect);

                // The moved Rect is also stored on the item, so layoutLines places the view at the
                // centred position.
                item.setRect(rect);
                items.set(j, item);
            }
        }

        currentLine.items = items;
        lines.add(currentLine);
        currentLine = new FlowLine();
    }

    /**
     * Returns the height inside the top and bottom padding; scrolling uses it as the visible
     * height.
     */
    public final int getAvailableWidth() {
        return self.getHeight() - self.getPaddingBottom() - self.getPaddingTop();
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    /**
     * One row: its top and its height (the tallest item's height) in content coordinates, plus the
     * items placed on it.
     */
    public static class FlowLine {
        public float height;
        public float top;
        public List<FlowItem> items = new ArrayList<>();

        public void addItem(FlowItem item) {
            items.add(item);
        }

        public void setTop(float top) {
            this.top = top;
        }

        public void setHeight(float height) {
            this.height = height;
        }
    }

    /**
     * height is the item's decorated measured height, and finishLine uses it for vertical
     * centring.
     */
    public static class FlowItem {
        public int height;
        public View view;
        public Rect rect;

        public FlowItem(int height, View view, Rect rect) {
            this.height = height;
            this.view = view;
            this.rect = rect;
        }

        public void setRect(Rect rect) {
            this.rect = rect;
        }
    }
}
