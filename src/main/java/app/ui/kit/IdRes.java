package app.ui.kit;

import mark.viaa.gp.R;

/**
 * The view ids this package's views read, by the names they use.
 */
public final class IdRes {
    /**
     * Maps readable names to view ids, so views here need no raw R ids.
     */
    public static final int snackbarText = R.id.snackbarText;
    public static final int snackbarAction = R.id.snackbarAction;
}
