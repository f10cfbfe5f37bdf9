/*
 * Gives every RecyclerView item the same offset on all four sides; because neighbours each add
 * their own offset, the gap between two items is twice the spacing.
 */
package app.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingDecoration extends RecyclerView.ItemDecoration {

    public int bottom;
    public int left;
    public int right;
    public int top;

    public SpacingDecoration(int spacing) {
        left = spacing;
        bottom = spacing;
        right = spacing;
        top = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = top;
        outRect.left = left;
        outRect.right = right;
        outRect.bottom = bottom;
    }
}
