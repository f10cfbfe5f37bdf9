/*
 * Groups four fixed integer layout resource identifiers as compile-time constants.
 */
package app.res;

public final class LayoutIds {

    public static final int layoutFourth = 2131427355;

    public static final int layoutSecond = 2131427353;

    public static final int layoutThird = 2131427354;

    public static final int layoutFirst = 2131427352;
}
