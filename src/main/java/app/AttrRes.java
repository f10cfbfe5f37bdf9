/*
 * Maps the names the views use onto generated attribute ids. Title and primary text share one
 * attribute, and subtitle and secondary text share another.
 */
package app;

import mark.viaa.gp.R;

/**
 * The theme attributes this package's views read, by the names they use.
 */
public final class AttrRes {
    public static final int titleColor = R.attr.a4;
    public static final int subtitleColor = R.attr.a5;
    public static final int textColorPrimary = R.attr.a4;
    public static final int textColorSecondary = R.attr.a5;
    public static final int iconTint = R.attr.a2;
}
