/*
 * Layout manager that sizes each child so that pageCount children fill the RecyclerView along its
 * orientation. Every layout params object it creates passes through applyPageSize.
 * checkLayoutParams rejects params whose width differs from the current page size, so RecyclerView
 * regenerates them through generateLayoutParams.
 */
package mark.via.custom.children.view;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class LinearLayoutPagerManager  extends LinearLayoutManager {
    public int pageCount;

    public LinearLayoutPagerManager(Context context, int orientation, int pageCount, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.pageCount = pageCount;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return applyPageSize(super.generateDefaultLayoutParams());
    }
    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return applyPageSize(super.generateLayoutParams(lp));
    }

    public final int getPageSize() {
        final int parentSize = (getOrientation() == HORIZONTAL ? getWidth() : getHeight());
        // This is the rounded share of the parent's width or height. For example, 1080 px wide
        // with pageCount 3 gives 360, and 1000 with 3 gives 333.
        return Math.round((float)parentSize / pageCount);
    }

    public void setPageCount(int pageCount) {
        // An unchanged count returns early, which avoids a needless layout pass.
        if (pageCount == this.pageCount) return;
        this.pageCount = pageCount;

        requestLayout();
    }

    public final RecyclerView.LayoutParams applyPageSize(RecyclerView.LayoutParams lp) {
        final int size = getPageSize();
        if (getOrientation() == HORIZONTAL)
            lp.width = size;
        else
            lp.height = size;
        return lp;
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return super.checkLayoutParams(lp) && lp.width == getPageSize();
    }
}
