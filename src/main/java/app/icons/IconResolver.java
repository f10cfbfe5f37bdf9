/*
 * Picks a custom icon from IconCache by name, or falls back to the given drawable resource when
 * the name is empty or the cache yields nothing.
 */
package app.icons;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.ui.util.ColorUtils;

public class IconResolver {
	public static Drawable resolveIcon(Context context, int defaultResId, String iconName) {
		Drawable result = ColorUtils.getDrawable(context, defaultResId);
		if (iconName == null || iconName.isEmpty()) {
			return result;
		}
		Drawable customIcon = IconCache.getInstance().loadDrawable(iconName);
		if (customIcon != null) {
			return customIcon;
		}
		return result;
	}
}
