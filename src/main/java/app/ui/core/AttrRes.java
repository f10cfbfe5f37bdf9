/*
 * Maps a readable name to a theme attribute; it is the same attribute as textColor in app.ui.base.
 */
package app.ui.core;

import mark.viaa.gp.R;

/**
 * The theme attributes this package's views read, by the names they use.
 */
public final class AttrRes {
    public static final int textColorPrimary = R.attr.a4;
}
