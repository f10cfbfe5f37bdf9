package app.ui.kit;

import mark.viaa.gp.R;

/**
 * The colours this package's views read, by the names they use.
 */
public final class ColorRes {
    /**
     * Maps a readable name to a colour resource, so views need no raw R ids.
     */
    public static final int sectionHeaderBackground = R.color.a_;
}
