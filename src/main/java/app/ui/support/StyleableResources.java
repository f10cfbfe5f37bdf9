/*
 * Gathers the styleable arrays and attribute indexes that two custom views read from their XML
 * attributes.
 */
package app.ui.support;

import mark.viaa.gp.R;

/**
 * The styleable attributes DecorationLayout and ImageTextView read, by the names they use.
 */
public final class StyleableResources {
    /**
     * Each int[] array is passed to obtainStyledAttributes, and the int constants after it are
     * indexes into the TypedArray that call returns. An index is valid only with its own array, so
     * the DECORATION_LAYOUT ones must never be used with IMAGE_TEXT_VIEW.
     */
    public static final int[] DECORATION_LAYOUT = R.styleable.DecorationLayout;
    public static final int DECORATION_LAYOUT_HEADER_LAYOUT = R.styleable.DecorationLayout_headerLayout;
    public static final int DECORATION_LAYOUT_STICKY_HEADER = R.styleable.DecorationLayout_stickyHeader;
    public static final int DECORATION_LAYOUT_ALWAYS_SCROLLABLE = R.styleable.DecorationLayout_alwaysScrollable;
    public static final int[] IMAGE_TEXT_VIEW = R.styleable.ImageTextView;
    public static final int IMAGE_TEXT_VIEW_DRAWABLE_WIDTH = R.styleable.ImageTextView_drawableWidth;
    public static final int IMAGE_TEXT_VIEW_DRAWABLE_HEIGHT = R.styleable.ImageTextView_drawableHeight;
    public static final int IMAGE_TEXT_VIEW_TINT_COLOR = R.styleable.ImageTextView_tintColor;
}
