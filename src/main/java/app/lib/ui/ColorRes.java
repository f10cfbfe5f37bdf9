/*
 * Gives three colour resource ids readable names for views; the values are the app's generated
 * ids.
 */
package app.lib.ui;

import mark.viaa.gp.R;

/**
 * The colours this package's views read, by the names they use.
 */
public final class ColorRes {
    public static final int divider = R.color.u;
    public static final int highlight = R.color.v;
    public static final int selected = R.color.a3;
}
