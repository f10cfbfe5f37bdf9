/*
 * Aliases two generated colour ids under readable names; each constant equals its R.color field.
 */
package app;

import mark.viaa.gp.R;

/**
 * The colours this package's views read, by the names they use.
 */
public final class ColorRes {
    public static final int lockedBackground = R.color.a_;
    public static final int headerText = R.color.v;
}
