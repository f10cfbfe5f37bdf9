/*
 * Gives this package's views one colour resource id under a readable name.
 */
package app.common.ui;

import mark.viaa.gp.R;

/**
 * The colours this package's views read, by the names they use.
 */
public final class ColorRes {
    public static final int filterCheckedText = R.color.v;
}
