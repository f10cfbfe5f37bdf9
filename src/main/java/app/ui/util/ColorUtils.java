/*
 * Thin wrappers over ContextCompat that read colour and drawable resources and check runtime
 * permissions. They also tint a drawable with the theme attribute that app.ui.base names
 * menuIconColor, using DrawableUtils and ThemeUtils.
 */
package app.ui.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import mark.viaa.gp.R;

public final class ColorUtils {

    private ColorUtils() {
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static ColorDrawable getColorDrawable(Context context, int colorRes) {
        // The colour is resolved once, so the drawable does not follow any later theme change.
        return new ColorDrawable(getColor(context, colorRes));
    }

    public static Drawable getDrawable(Context context, int drawableRes) {
        return ContextCompat.getDrawable(context, drawableRes);
    }

    /** The drawable in the theme's icon colour; a copy, so other users of the resource keep theirs. */
    public static Drawable getTintedDrawable(Context context, int drawableRes) {
        Drawable drawable = getDrawable(context, drawableRes);
        // A missing resource gives null. When the theme lacks the attribute, getThemeColor gives
        // 0, and the drawable is tinted with that value.
        return drawable == null ? null : DrawableUtils.tint(drawable.mutate(), ThemeUtils.getThemeColor(context, R.attr.a2));
    }

    public static boolean hasPermission(Context context, String permission) {
        // True only when the permission has been granted; denied and not-yet-asked both give
        // false.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
