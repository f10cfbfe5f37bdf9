package app.ui.kit;

import mark.viaa.gp.R;

/**
 * The layouts this package's views read, by the names they use.
 */
public final class LayoutIds {
    /**
     * Maps a readable name to a layout resource, so views need no raw R ids.
     */
    public static final int snackbar = R.layout.snackbar;
}
