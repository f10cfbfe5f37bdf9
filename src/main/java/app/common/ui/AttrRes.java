/*
 * Gives this package's views one theme attribute id under a readable name.
 */
package app.common.ui;

import mark.viaa.gp.R;

/**
 * The theme attributes this package's views read, by the names they use.
 */
public final class AttrRes {
    public static final int filterTextColor = R.attr.a5;
}
