/*
 * Gives this package's views one drawable resource id under a readable name.
 */
package app.common.ui;

import mark.viaa.gp.R;

/**
 * The drawables this package's views read, by the names they use.
 */
public final class DrawableRes {
    public static final int filterItemBackground = R.drawable.r;
}
