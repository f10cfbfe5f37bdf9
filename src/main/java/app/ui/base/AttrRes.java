/*
 * Maps readable names to theme attributes, so views here need no raw R ids.
 */
package app.ui.base;

import mark.viaa.gp.R;

/**
 * The theme attributes this package's views read, by the names they use.
 */
public final class AttrRes {
    public static final int menuIconColor = R.attr.a2;
    public static final int textColor = R.attr.a4;
}
