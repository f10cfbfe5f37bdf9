/*
 * Draws a titled header band above the first item of each section in a RecyclerView, and keeps the
 * top child's header pinned to the list's top padding. getItemOffsets reserves headerHeight of
 * space above each item whose section reports item position 0, and onDrawOver paints into that
 * space. Both need the callbacks to return a section for every adapter position they ask about.
 * The fill colour for each band reaches drawHeader through the shared currentColor field, so
 * onDrawOver must set it before each drawHeader call.
 */
package d.h.g.s.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.kit.AttrRes;
import app.ui.kit.ColorRes;
import app.ui.kit.DimenRes;
import app.sections.SectionInfo;
import app.ui.util.ColorUtils;
import app.ui.util.ThemeUtils;
import app.ui.util.ViewUtil;

public class SectionHeaderDecoration extends RecyclerView.ItemDecoration {

    public interface SectionCallbacks {
        SectionInfo getSection(final int position);
    }

    /**
     * When null, getItemOffsets and onDrawOver both return early, so no space is reserved and
     * nothing is drawn.
     */
    public final SectionCallbacks callbacks;
    public final Paint paint;
    public int headerHeight;
    public int backgroundColor;
    public int textColor;
    public int textSize;
    public int textPadding;
    public int textOffset;
    /**
     * Scratch colour that onDrawOver sets just before each drawHeader call; it starts as
     * backgroundColor.
     */
    public int currentColor;

    public SectionHeaderDecoration(Context context, SectionCallbacks callbacks) {
        this.paint = new Paint();
        this.callbacks = callbacks;

        paint.setAntiAlias(true);
        headerHeight = ViewUtil.dpToPx(context, 32);
        backgroundColor = ColorUtils.getColor(context, ColorRes.sectionHeaderBackground);
        textColor = ThemeUtils.getThemeColor(context, AttrRes.sectionHeaderTextColor);
        textSize = ThemeUtils.getThemeDimension(context, DimenRes.sectionHeaderTextSize);
        textPadding = ViewUtil.dpToPx(context, 18);
        textOffset = ViewUtil.dpToPx(context, 4);
        paint.setTextSize(textSize);
        currentColor = backgroundColor;
    }

    /**
     * Scales only the alpha channel and keeps the RGB values; e.g. alpha 200 with ratio 0.5 gives
     * round(100.0) = 100.
     */
    public static int withAlpha(int color, float ratio) {
        return Color.argb(
            Math.round(Color.alpha(color) * ratio),
            Color.red(color),
            Color.green(color),
            Color.blue(color)
        );
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (callbacks == null) return;

        int position = parent.getChildAdapterPosition(view);
        // Only the first item of a section gets the gap, which is where onDrawOver later draws its
        // in-list header.
        outRect.top = (callbacks.getSection(position).getItemPosition() == 0) ? headerHeight : 0;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        if (callbacks == null) return;

        final int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = parent.getChildAt(i);
            final int position = parent.getChildAdapterPosition(child);
            final SectionInfo sectionInfo = callbacks.getSection(position);
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();
            int top;
            int bottom;

            // Children after the first get a header only if they start a section. It is drawn into
            // the gap above them with a transparent fill, so only the title shows.
            if (i != 0) {
                if (sectionInfo.getItemPosition() != 0) continue;
                top = child.getTop() - headerHeight;
                bottom = child.getTop();
                currentColor = Color.TRANSPARENT;
            } else {
                // Pinned header of the top child, pushed up by the next section and faded in while scrolling
                top = parent.getPaddingTop();
                // For the last item of a section, the pinned band rides up with that item's bottom
                // once less than headerHeight of it remains, so the next section pushes it off.
                // E.g. top padding 0, header 32 and child bottom 20 give top -12.
                if (sectionInfo.isLast()) {
                    top = Math.min(child.getBottom() - headerHeight, top);
                }
                bottom = top + headerHeight;
                float ratio = 1.0f;
                // Fades the pinned band in while the first child's top is still inside the header
                // gap: with headerHeight 32 and child top 8, ratio is 0.75. A negative top keeps
                // full opacity.
                if (child.getTop() >= 0) {
                    ratio = 1.0f - (child.getTop() / (float) headerHeight);
                }
                currentColor = withAlpha(backgroundColor, ratio);
            }

            // The child's translation is rounded to the nearest pixel so the band moves with item
            // animations.
            drawHeader(c, sectionInfo.getTitle(), left, top, right, bottom, (int) (child.getTranslationY() + 0.5f));
        }
    }

    public final void drawHeader(Canvas c, String title, int left, int top, int right, int bottom, int translateY) {
        paint.setColor(currentColor);
        top += translateY;
        bottom += translateY;
        c.drawRect(left, top, right, bottom, paint);
        float x = left + textPadding;
        // Centres the text vertically: half the band height, minus the midpoint of ascent
        // (negative) and descent, plus top and textOffset to nudge it down.
        float y = ((bottom - top) / 2.0f) - ((paint.descent() + paint.ascent()) / 2.0f) + top + textOffset;
        paint.setColor(textColor);
        c.drawText((title == null) ? "" : title, x, y, paint);
    }

    /**
     * Takes effect on the next draw, since the pinned header's currentColor is recomputed from
     * this value each time.
     */
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
