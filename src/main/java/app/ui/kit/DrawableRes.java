package app.ui.kit;

import mark.viaa.gp.R;

/**
 * The drawables this package's views read, by the names they use.
 */
public final class DrawableRes {
    /**
     * Maps a readable name to a drawable resource, so views here need no raw R ids.
     */
    public static final int loadMoreProgress = R.drawable.progress_indeterminate;
}
