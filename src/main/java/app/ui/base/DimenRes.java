/*
 * Maps readable names to dimension resources, so views here need no raw R ids when reading sizes.
 */
package app.ui.base;

import mark.viaa.gp.R;

/**
 * The dimensions this package's views read, by the names they use.
 */
public final class DimenRes {
    public static final int menuPadding = R.dimen.ab;
    public static final int menuTextSize = R.dimen.a4;
    public static final int titleTextSize = R.dimen.titleTextSize;
}
