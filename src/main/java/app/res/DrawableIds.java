/*
 * Groups four fixed integer drawable resource identifiers as compile-time constants.
 */
package app.res;

public final class DrawableIds {
    public static final int iconSecond = 2130837514;

    public static final int iconFirst = 2130837510;

    public static final int iconThird = 2130837515;

    public static final int iconFourth = 2130837516;
}
