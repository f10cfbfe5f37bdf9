/*
 * Draws a 2-pixel line in the given colour across the top of a RecyclerView whenever the list is
 * not at its very start.
 */
package d.h.g.s.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class TopLineDecoration extends RecyclerView.ItemDecoration {

    public final Paint paint = new Paint();

    public TopLineDecoration(int color) {
        paint.setAntiAlias(true);
        paint.setColor(color);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        if (parent.getChildCount() < 1) return;

        // Draw the line once the list is scrolled away from its top
        View testChild = parent.getChildAt(0);
        // True once the first visible child is past adapter item 0, or item 0 is partly scrolled
        // above the top edge.
        if (parent.getChildAdapterPosition(testChild) > 0 || testChild.getTop() < 0) {
            c.drawRect(parent.getLeft(), 0, parent.getRight(), 2, paint);
        }
    }
}
