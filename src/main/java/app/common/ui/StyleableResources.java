/*
 * Holds IconTabBar's styleable array together with the index of each attribute in it. A view
 * passes the array when it obtains its styled attributes, then reads each value from the result at
 * these indices.
 */
package app.common.ui;

import mark.viaa.gp.R;

/**
 * The styleable attributes IconTabBar reads, by the names it uses.
 */
public final class StyleableResources {
    /**
     * This array is the one to pass when obtaining the attributes, because each index constant
     * below is a position in the TypedArray that call returns.
     */
    public static final int[] IconTabBar = R.styleable.IconTabBar;
    public static final int IconTabBar_itemBackground = R.styleable.IconTabBar_itemBackground;
    public static final int IconTabBar_itemDrawableHeight = R.styleable.IconTabBar_itemDrawableHeight;
    public static final int IconTabBar_itemDrawableTint = R.styleable.IconTabBar_itemDrawableTint;
    public static final int IconTabBar_itemDrawableWidth = R.styleable.IconTabBar_itemDrawableWidth;
    public static final int IconTabBar_itemHighlightColor = R.styleable.IconTabBar_itemHighlightColor;
    public static final int IconTabBar_itemMargin = R.styleable.IconTabBar_itemMargin;
    public static final int IconTabBar_itemPadding = R.styleable.IconTabBar_itemPadding;
    public static final int IconTabBar_itemTextColor = R.styleable.IconTabBar_itemTextColor;
    public static final int IconTabBar_itemTextSize = R.styleable.IconTabBar_itemTextSize;
}
