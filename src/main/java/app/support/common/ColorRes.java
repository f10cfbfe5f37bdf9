/*
 * Maps a readable name to a colour resource, so views here need no raw R ids.
 */
package app.support.common;

import mark.viaa.gp.R;

/**
 * The colours this package's views read, by the names they use.
 */
public final class ColorRes {
    public static final int checkedBackground = R.color.q;
}
