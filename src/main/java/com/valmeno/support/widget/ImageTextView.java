/*
 * TextView that tints its compound drawables with one colour and can size them from drawableWidth
 * and drawableHeight instead of their intrinsic size. Both setCompoundDrawables and
 * setCompoundDrawablesRelative give each non-null drawable a SRC_ATOP colour filter and bounds
 * from getDrawableSize, then hand the drawables to TextView. When only one dimension is set, the
 * other is scaled by the drawable's intrinsic aspect ratio. Changing the size or tint sends the
 * current drawables back through setCompoundDrawablesWithIntrinsicBounds, which ends in the
 * overridden setCompoundDrawables.
 */
package com.valmeno.support.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import app.ui.support.StyleableResources;

public class ImageTextView extends TextView {

    /**
     * A value of 0 or less means this dimension is not set.
     */
    public float drawableWidth;
    public float drawableHeight;
    public int tintColor;

    public ImageTextView(Context context) {
        this(context, null);
    }

    public ImageTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray attributes = context.obtainStyledAttributes(attrs, StyleableResources.IMAGE_TEXT_VIEW);
        drawableWidth = attributes.getDimension(StyleableResources.IMAGE_TEXT_VIEW_DRAWABLE_WIDTH, 0);
        drawableHeight = attributes.getDimension(StyleableResources.IMAGE_TEXT_VIEW_DRAWABLE_HEIGHT, 0);
        tintColor = attributes.getColor(StyleableResources.IMAGE_TEXT_VIEW_TINT_COLOR, 0x000);
        attributes.recycle();
        // Re-applies sizing to drawables set from XML, now that the size attributes have been
        // read.
        applyCompoundDrawableBounds();
    }

    /**
     * index 0 asks for the width and any other index for the height. With neither dimension set,
     * the intrinsic size is returned.
     */
    public final int getDrawableSize(Drawable drawable, int index) {
        if (drawableWidth > 0.0f || drawableHeight > 0.0f) {
            if (index == 0) {
                // With only the height set, the width is scaled: height 24 on a 48x32 drawable
                // gives 24/32*48 = 36.
                float w = drawableWidth;
                return (int) (w > 0.0f ? w
                        : drawableHeight / drawable.getIntrinsicHeight()
                        * ((float) drawable.getIntrinsicWidth()));
            } else {
                // With only the width set, the height is scaled: width 24 on a 48x32 drawable
                // gives 32*(24/48) = 16.
                float h = drawableHeight;
                return (int) (h > 0.0f ? h
                        : drawable.getIntrinsicHeight()
                        * (drawableWidth / drawable.getIntrinsicWidth()));
            }
        } else {
            return index == 0? drawable.getIntrinsicWidth()
                    : drawable.getIntrinsicHeight();
        }
    }

    public void setDrawableSize(float w, float h) {
        drawableWidth = w;
        drawableHeight = h;
        applyCompoundDrawableBounds();
    }

    public final void applyCompoundDrawableBounds() {
        // With neither dimension set this does nothing, so existing drawables keep their current
        // filter and bounds.
        if (drawableWidth > 0.0f || drawableHeight > 0.0f) {
            Drawable[] drawables = getCompoundDrawables();
            // getCompoundDrawables returns left, top, right and bottom in that order, matching the
            // argument order here.
            setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1],
                    drawables[2], drawables[3]);
        }
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // Each drawable's bounds must be set before super stores it, because TextView draws
        // compound drawables at the bounds they already have.
        if (left != null) {
            left.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
            left.setBounds(
                    0, 0,
                    getDrawableSize(left, 0),
                    getDrawableSize(left, 1)
            );
        }
        if (right != null) {
            right.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
            right.setBounds(
                    0, 0,
                    getDrawableSize(right, 0),
                    getDrawableSize(right, 1)
            );
        }
        if (top != null) {
            top.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
            top.setBounds(
                    0, 0,
                    getDrawableSize(top, 0),
                    getDrawableSize(top, 1)
            );
        }
        if (bottom != null) {
            bottom.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
            bottom.setBounds(
                    0, 0,
                    getDrawableSize(bottom, 0),
                    getDrawableSize(bottom, 1)
            );
        }

        // Passes the tinted, resized drawables on to TextView for storage and drawing.
        super.setCompoundDrawables(left, top, right, bottom);
    }

    @Override
    public void setCompoundDrawablesRelative(Drawable start, Drawable top, Drawable end, Drawable bottom) {
        // Start and end drawables get the same tint and sizing as left and right.
        if (start != null) {
            start.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
            start.setBounds(
                    0, 0,
                    getDrawableSize(start, 0),
                    getDrawableSize(start, 1)
            );
        }
        if (end != null) {
            end.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
            end.setBounds(
                    0, 0,
                    getDrawableSize(end, 0),
                    getDrawableSize(end, 1)
            );
        }
        if (top != null) {
            top.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
            top.setBounds(
                    0, 0,
                    getDrawableSize(top, 0),
                    getDrawableSize(top, 1)
            );
        }
        if (bottom != null) {
            bottom.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
            bottom.setBounds(
                    0, 0,
                    getDrawableSize(bottom, 0),
                    getDrawableSize(bottom, 1)
            );
        }

        // Passes the tinted, resized relative drawables on to TextView, which places them by
        // layout direction.
        super.setCompoundDrawablesRelative(start, top, end, bottom);
    }

    /**
     * Stores the colour and re-submits the drawables; this takes effect only when a drawable size
     * is set.
     */
    public void setDrawableTint(int tintColor) {
        this.tintColor = tintColor;
        applyCompoundDrawableBounds();
    }
}
