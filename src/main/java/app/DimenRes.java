/*
 * Aliases two generated dimension ids under the text-size names the views use.
 */
package app;

import mark.viaa.gp.R;

/**
 * The dimensions this package's views read, by the names they use.
 */
public final class DimenRes {
    public static final int textSizeBody = R.dimen.a5;
    public static final int textSizeCaption = R.dimen.a6;
}
