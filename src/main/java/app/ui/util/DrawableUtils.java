/*
 * Builds rounded panel backgrounds as GradientDrawables filled with the theme colour from
 * R.attr.z, with corners sized by one dimension resource. It also offers a tint helper that lets
 * null pass through.
 */
package app.ui.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.core.graphics.drawable.DrawableCompat;

import mark.viaa.gp.R;

public final class DrawableUtils {

    private DrawableUtils() {
    }

    /**
     * Tints in place and returns the same instance; null passes through, so callers can chain it
     * on a getDrawable result.
     */
    public static Drawable tint(Drawable drawable, int color) {
        if (drawable != null) {
            DrawableCompat.setTint(drawable, color);
        }
        return drawable;
    }

    /** A panel in the theme's background colour with rounded corners; at the bottom edge only the top ones. */
    public static Drawable createBackground(Context context, boolean bottom) {
        float r = context.getResources().getDimension(R.dimen.ab);
        // setCornerRadii takes four x,y pairs in the order top-left, top-right, bottom-right,
        // bottom-left, so {r,r,r,r,0,0,0,0} rounds only the two top corners.
        return create(context, bottom ? new float[]{r, r, r, r, 0, 0, 0, 0} : new float[]{r, r, r, r, r, r, r, r});
    }

    /** The same panel joined to the one above it: square top corners. */
    public static Drawable createJoinedBackground(Context context) {
        float r = context.getResources().getDimension(R.dimen.ab);
        // The first four values are zero, so the top corners are square and the bottom two are
        // rounded with r.
        return create(context, new float[]{0, 0, 0, 0, r, r, r, r});
    }

    /**
     * Each call makes a new drawable, so one panel can be changed without affecting another.
     */
    private static Drawable create(Context context, float[] radii) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ThemeUtils.getThemeColor(context, R.attr.z));
        drawable.setCornerRadii(radii);
        return drawable;
    }
}
