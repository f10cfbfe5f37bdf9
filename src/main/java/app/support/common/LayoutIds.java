/*
 * Maps readable names to layout resources, so this package's views need no raw R ids.
 */
package app.support.common;

import mark.viaa.gp.R;

/**
 * The layouts this package's views read, by the names they use.
 */
public final class LayoutIds {
    public static final int checkItem = R.layout.check_item;
    public static final int textItem = R.layout.text_item;
}
