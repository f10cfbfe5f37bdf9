/*
 * Aliases three generated drawable ids. checkButton keeps its resource name, while the other two
 * map to R.drawable.s and R.drawable.r.
 */
package app;

import mark.viaa.gp.R;

/**
 * The drawables this package's views read, by the names they use.
 */
public final class DrawableRes {
    public static final int itemBackground = R.drawable.s;
    public static final int checkButton = R.drawable.check_button;
    public static final int iconBackground = R.drawable.r;
}
