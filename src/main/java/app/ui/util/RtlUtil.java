/*
 * Reports whether the context's current configuration lays out right-to-left, read from its
 * resources' layout direction.
 */
package app.ui.util;

import android.content.Context;
import android.view.View;

public final class RtlUtil {

    private RtlUtil() {
    }

    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
