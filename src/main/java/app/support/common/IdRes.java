/*
 * Maps readable names to view ids, so views here need no raw R ids.
 */
package app.support.common;

import mark.viaa.gp.R;

/**
 * The view ids this package's views read, by the names they use.
 */
public final class IdRes {
    public static final int checkBox = R.id.checkBox;
    public static final int text = R.id.text;
}
