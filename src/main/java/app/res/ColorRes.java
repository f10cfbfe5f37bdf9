/*
 * Groups four fixed integer color resource identifiers as compile-time constants.
 */
package app.res;

public final class ColorRes {
    public static final int colorFourth = 2131099669;

    public static final int colorSecond = 2131099664;

    public static final int colorFirst = 2131099657;

    public static final int colorThird = 2131099668;
}
