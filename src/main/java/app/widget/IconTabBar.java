/*
 * Lays out a row of equal-width tabs and tracks one highlighted position. Each tab is a TextView
 * with an icon above its text. Styling values are read once from XML attributes in the
 * constructor, or come from the setters. setItems applies them when it builds the children, so
 * changing them later does not restyle existing tabs. A click on a tab calls setHighlighted, which
 * restyles the old and new tabs through updateItemStyle, and then notifies the listener with the
 * position.
 */
package app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.util.ColorUtils;

import app.common.ui.StyleableResources;

import java.util.Arrays;

/**
 * 上部为图标，下部为文字的标签栏。
 */
public class IconTabBar extends LinearLayout {
    public interface OnHighlightChangedListener {
        void onHighlightChanged(int highlightPosition);
    }

    /**
     * Child index of the highlighted tab, with -1 meaning none; setItems stores the given value
     * without checking it against the item count.
     */
    public int highlighted = -1;
    public OnHighlightChangedListener highlightListener;

    public int itemTextColor;
    public int itemDrawableTint;
    public int highlightColor;
    public Drawable itemBackground;
    /**
     * Both arrays are ordered left, top, right, bottom, and readAttributes fills all four slots
     * with one value.
     */
    public final int[] padding = new int[4];
    public final int[] margins = new int[4];
    public int textSize;
    public int drawablePadding;
    public int drawableWidth;
    public int drawableHeight;

    public IconTabBar(Context context) {
        this(context, null);
    }

    public IconTabBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconTabBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs, defStyle, 0);
    }

    public final void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableResources.IconTabBar);

        itemDrawableTint = a.getColor(StyleableResources.IconTabBar_itemDrawableTint, 0);
        // The default of 14 is returned unchanged by getDimensionPixelSize, so it means 14 pixels,
        // not 14 sp.
        textSize = a.getDimensionPixelSize(StyleableResources.IconTabBar_itemTextSize, 14);
        itemTextColor = a.getColor(StyleableResources.IconTabBar_itemTextColor, 0xff000000);
        highlightColor = a.getColor(StyleableResources.IconTabBar_itemHighlightColor, 0xff0000ff);

        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // Defaults are converted from dp, for example 48dp at density 2.0 gives 96 pixels; the
        // height defaults to the resolved width.
        drawablePadding = a.getDimensionPixelSize(StyleableResources.IconTabBar_itemPadding, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, dm));
        drawableWidth = a.getDimensionPixelSize(StyleableResources.IconTabBar_itemDrawableWidth, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, dm));
        drawableHeight = a.getDimensionPixelSize(StyleableResources.IconTabBar_itemDrawableHeight, drawableWidth);

        // The item padding is read from the same attribute as the drawable padding, with a different default.
        int padding = a.getDimensionPixelSize(StyleableResources.IconTabBar_itemPadding, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm));
        Arrays.fill(this.padding, padding);
        int margin = a.getDimensionPixelSize(StyleableResources.IconTabBar_itemMargin, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm));
        Arrays.fill(margins, margin);

        itemBackground = a.getDrawable(StyleableResources.IconTabBar_itemBackground);
        a.recycle();
    }

    public void setItemsFromResources(int stringArrayId, int[] drawableIds, int highlighted) {
        String[] items = getContext().getResources().getStringArray(stringArrayId);
        setItemsWithIcons(items, drawableIds, highlighted);
    }

    public void setItemsWithIcons(String[] items, int[] drawableIds, int highlighted) {
        // The length of drawableIds sets the drawable count, and setItems needs a drawable at
        // every index of items.
        Drawable[] drawables = new Drawable[drawableIds.length];
        for (int i = 0, len = drawables.length; i < len; ++i) {
            drawables[i] = ColorUtils.getDrawable(getContext(), drawableIds[i]);
        }
        setItems(items, drawables, highlighted);
    }

    public void setItems(String[] items, Drawable[] drawables, int highlighted) {
        removeAllViews();
        this.highlighted = highlighted;

        int len = items.length;
        // One LayoutParams object is shared by all tabs; a width of 0 with weight 1 splits the
        // width equally, so four tabs get a quarter each.
        LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = this.margins[0];
        lp.topMargin = this.margins[1];
        lp.rightMargin = this.margins[2];
        lp.bottomMargin = this.margins[3];
        lp.weight = 1.0f;

        // A zero size copies the other one, so width 0 with height 40 gives 40 by 40; if both are
        // zero, both stay zero.
        if (drawableWidth == 0) {
            drawableWidth = drawableHeight;
        }
        if (drawableHeight == 0) {
            drawableHeight = drawableWidth;
        }

        for (int i = 0; i < len; ++i) {
            Drawable drawable = drawables[i];
            // Bounds must be set because setCompoundDrawables uses them as they are, unlike
            // setCompoundDrawablesWithIntrinsicBounds.
            drawable.setBounds(0, 0, drawableWidth, drawableHeight);

            TextView item = new TextView(getContext());
            item.setText(items[i]);
            item.setCompoundDrawables(null, drawable, null, null);
            item.setGravity(Gravity.CENTER);
            item.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            item.setPadding(padding[0], padding[1], padding[2], padding[3]);
            item.setCompoundDrawablePadding(drawablePadding);
            item.setLayoutParams(lp);
            item.setMaxLines(1);
            item.setEllipsize(TextUtils.TruncateAt.END);

            // Each tab gets its own Drawable instance from the shared background, because a single
            // Drawable holds only one state and one callback.
            Drawable background = itemBackground.mutate().getConstantState().newDrawable();
            // setBackground exists from API 16; older devices use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                item.setBackground(background);
            } else {
                item.setBackgroundDrawable(background);
            }
            item.setClickable(true);
            item.setFocusable(true);

            final int position = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener fires even when the tab was already highlighted, because
                    // setHighlighted only skips the restyling.
                    setHighlighted(position);
                    if (highlightListener != null) {
                        highlightListener.onHighlightChanged(position);
                    }
                }
            });
            // Only the tab at the given index starts highlighted; all other tabs get the normal
            // style.
            updateItemStyle(item, i == highlighted);

            addView(item);
        }
    }

    @SuppressWarnings("deprecation")
    public final void updateItemStyle(TextView item, boolean isHighlighted) {
        if (item == null) {
            return;
        }

        // A highlighted tab shows its text in highlightColor and in bold.
        item.setTextColor(isHighlighted ? highlightColor : itemTextColor);
        item.setTypeface(Typeface.defaultFromStyle(isHighlighted ? Typeface.BOLD : Typeface.NORMAL));

        Drawable[] drawables = item.getCompoundDrawables();
        // Index 1 of the compound drawables is the top icon set in setItems.
        Drawable iconDrawable = drawables[1];
        if (iconDrawable != null) {
            // A tint of 0 turns tinting off completely, so a highlighted icon also keeps its own
            // colors.
            if (itemDrawableTint != 0) {
                iconDrawable.setColorFilter(isHighlighted ? highlightColor : itemDrawableTint, PorterDuff.Mode.SRC_ATOP);
            } else {
                iconDrawable.setColorFilter(null);
            }
        }
    }

    public int getHighlighted() {
        return highlighted;
    }

    public void setHighlightChangedListener(OnHighlightChangedListener listener) {
        this.highlightListener = listener;
    }

    /**
     * Highlight the specified item.
     *
     * @param position The position of item.
     */
    public void setHighlighted(int position) {
        if (position == highlighted) {
            return;
        }

        // getChildAt returns null for -1 or for any index out of range, and updateItemStyle
        // ignores null, so the first highlight works.
        updateItemStyle((TextView) getChildAt(highlighted), false);

        TextView item = (TextView) getChildAt(position);
        updateItemStyle(item, true);
        // Stored even when the position has no child.
        highlighted = position;
    }

    /**
     * Like the other setters below, this takes effect only on tabs built by the next setItems
     * call.
     */
    public void setItemBackground(Drawable drawable) {
        this.itemBackground = drawable;
    }

    public void setItemBackgroundResource(int drawableResourceId) {
        if (drawableResourceId == 0) {
            return;
        }
        // A resource id of 0 is ignored, which keeps the current background.
        itemBackground = ColorUtils.getDrawable(getContext(), drawableResourceId);
    }

    public void setItemDrawablePadding(int height) {
        this.drawablePadding = height;
    }

    public void setItemDrawableTint(int tintColor) {
        this.itemDrawableTint = tintColor;
    }

    public void setItemDrawableWidth(int width) {
        this.drawableWidth = width;
    }

    public void setItemDrawaleHeight(int height) {
        this.drawableHeight = height;
    }

    public void setItemHighlightColor(int color) {
        this.highlightColor = color;
    }

    public void setItemTextColor(int color) {
        this.itemTextColor = color;
    }

    public void setItemTextSize(int sizePx) {
        this.textSize = sizePx;
    }
}
