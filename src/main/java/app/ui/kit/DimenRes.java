package app.ui.kit;

import mark.viaa.gp.R;

/**
 * The dimensions this package's views read, by the names they use.
 */
public final class DimenRes {
    /**
     * Maps a readable name to a dimension resource, so views need no raw ids.
     */
    public static final int sectionHeaderTextSize = R.dimen.a3;
}
