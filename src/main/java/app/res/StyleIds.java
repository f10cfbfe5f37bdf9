/*
 * Groups two fixed integer style resource identifiers as compile-time constants.
 */
package app.res;

public final class StyleIds {
    public static final int styleFirst = 2131755019;

    public static final int styleSecond = 2131755053;
}
