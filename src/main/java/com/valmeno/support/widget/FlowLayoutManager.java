package com.valmeno.support.widget;

import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays items out left to right, wrapping to a new line when the next item would exceed the
 * available width, and centres shorter items vertically within each line.
 */
public class FlowLayoutManager extends RecyclerView.o {

    public final FlowLayoutManager self = this;
    public int width, height, paddingLeft, paddingTop, paddingRight,
            availableWidth, scrollOffset = 0, totalHeight = 0;

    public FlowLine currentLine = new FlowLine();
    public final List<FlowLine> lines = new ArrayList<>();
    public final SparseArray<Rect> itemRects = new SparseArray<>();

    @Override
    public int A1(int dx, RecyclerView.v recycler, RecyclerView.z state) {
        // Clamps scrolling between 0 and totalHeight minus the value from getAvailableWidth, then
        // offsets all children by the clamped amount.
        if (scrollOffset + dx < 0) {
            dx = -scrollOffset;
        } else if (scrollOffset + dx > totalHeight - getAvailableWidth()) {
            dx = totalHeight - getAvailableWidth() - scrollOffset;
        }
        scrollOffset += dx;

        E0(-dx);

        // Every scroll re-adds and re-lays all items, not just those inside visibleRect.
        layoutLines(recycler, state);

        return dx;
    }

    /**
     * 重新布局所有行
     */
    public final void layoutLines(RecyclerView.v recycler, RecyclerView.z state) {
        // Nothing is laid out during pre-layout or with no items.
        if (state.e() || Z() == 0) {
            return;
        }

        Rect visibleRect = new Rect(f0(), h0() + scrollOffset,
                p0() - g0(),
                scrollOffset + (X() - e0()));

        for (int i = 0; i < lines.size(); i++) {
            FlowLine line = lines.get(i);

            float lineTop = line.top;
            List<FlowItem> items = line.items;
            for (int j = 0; j < items.size(); j++) {
                View scrap = items.get(j).view;

                B0(scrap, 0, 0);
                e(scrap);

                Rect rect= items.get(j).rect;
                // Stored rects are in content coordinates; subtracting scrollOffset gives
                // on-screen positions.
                A0(scrap, rect.left, rect.top - scrollOffset,
                        rect.right, rect.bottom - scrollOffset);
            }
        }
    }

    @Override
    public boolean m() {
        return true;
    }

    @Override
    public RecyclerView.p E() {
        return new RecyclerView.p(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void Y0(RecyclerView.v recycler, RecyclerView.z state) {
        totalHeight = 0;

        currentLine = new FlowLine();
        lines.clear();
        itemRects.clear();

        l1();

        // With no items all views are scrapped and the scroll position is reset.
        if (Z() == 0) {
            x(recycler);
            scrollOffset = 0;
            return;
        }

        if (K() == 0 && state.e()) {
            return;
        }

        x(recycler);
        // Size and padding are captured only when no children are attached, so they are not
        // refreshed while children exist.
        if (K() == 0) {
            width = p0();
            height = X();
            paddingLeft = f0();
            paddingRight = g0();
            paddingTop = h0();

            availableWidth = width - paddingLeft - paddingRight;
        }

        int top = paddingTop;

        int lineWidth = 0, childCount = Z(), lineHeight = 0, childTop = top;

        for (int i = 0; i < childCount; i++) {
            View scrap = recycler.o(i);
            // GONE children take no space and get no rect, so their positions are absent from
            // itemRects.
            if (View.GONE == scrap.getVisibility()) {
                continue;
            }
            B0(scrap, 0, 0);
            int childWidth = T(scrap);
            int childHeight = S(scrap);

            // A child that fits goes on the current line; otherwise the line is closed and the
            // child starts a new one at paddingLeft, one line-height lower.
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

            // The final line must be closed here or it never reaches lines and its height is left
            // out of totalHeight.
            if (i == childCount - 1) {
                finishLine();
                totalHeight += lineHeight;
            }
        }

        // totalHeight is never smaller than the value from getAvailableWidth, so the scroll range
        // is never negative.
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
            int itemPosition = i0(childScrap);

            // The lookup uses the adapter position from i0, which must match the loop index used
            // when the rect was stored.
            float itemTop = itemRects.get(itemPosition).top;
            float lineTop = currentLine.top
                    + (currentLine.height - items.get(j).height) / 2f;

            if (itemTop < lineTop) {
                int childLeft = itemRects.get(itemPosition).left;
                int childTop = (int) (currentLine.top + (currentLine.height - items.get(j).height) / 2f);
                int childRight = itemRects.get(itemPosition).right;
                int childBottom = (int) (currentLine.top + (currentLine.height - items.get(j).height) / 2f
                        + S(childScrap));
                Rect rect = itemRects.get(itemPosition);
                if (rect == null) {
                    rect = new Rect();
                }
                rect.set(childLeft, childTop, childRight, childBottom);
                itemRects.put(itemPosition, rect);

                item.setRect(rect);
                items.set(j, item);
            }
        }

        currentLine.items = items;
        lines.add(currentLine);
        currentLine = new FlowLine();
    }

    /**
     * Returns height minus bottom and top padding, despite its name.
     */
    public final int getAvailableWidth() {
        return self.X() - self.e0() - self.h0();
    }

    @Override
    public boolean t0() {
        return true;
    }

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
