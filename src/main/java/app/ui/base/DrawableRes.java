package app.ui.base;

import mark.viaa.gp.R;

/**
 * The drawables this package's views read, by the names they use.
 */
public final class DrawableRes {
    /**
     * This points at a colour resource, which Android can load as a drawable.
     */
    public static final int titleBarBackground = R.color.k;
    public static final int menuBackground = R.drawable.r;
}
