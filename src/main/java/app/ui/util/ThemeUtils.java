/*
 * Resolves theme attributes and resources into colours, resource ids, pixel sizes and array
 * strings, and checks dialog input arrays for count and emptiness. Attribute and array-index
 * lookups that miss give 0 or "" rather than throwing.
 */
package app.ui.util;

import android.content.Context;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

public final class ThemeUtils {

    private ThemeUtils() {
    }

    /** The colour a theme attribute holds, directly or through a colour resource; 0 when the theme lacks it. */
    public static int getThemeColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        // Passing true follows references, so the value ends at the final colour literal or
        // resource.
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        // Otherwise a resource id, such as a colour state list, is loaded through ContextCompat,
        // which gives its default colour; with no resource id, the raw data is returned.
        return value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : value.data;
    }

    /** The resource a theme attribute points at; 0 when the theme lacks it. */
    public static int getThemeResource(Context context, int attr) {
        TypedValue value = new TypedValue();
        // For a literal value resourceId is 0, so callers get the same 0 as for a missing
        // attribute.
        return context.getTheme().resolveAttribute(attr, value, true) ? value.resourceId : 0;
    }

    /** A dimension resource in whole pixels. */
    public static int getThemeDimension(Context context, int dimenRes) {
        // getDimensionPixelSize rounds to whole pixels and keeps any nonzero size at least 1
        // pixel.
        return context.getResources().getDimensionPixelSize(dimenRes);
    }

    public static String getArrayItem(Context context, int arrayRes, int index) {
        String[] items = context.getResources().getStringArray(arrayRes);
        // An index outside the array gives "" instead of throwing; for example, index 3 of a
        // three-item array.
        return index >= 0 && index < items.length ? items[index] : "";
    }

    /** True when a dialog gave no inputs or fewer than n of them. */
    public static boolean isShorterThan(String[] inputs, int n) {
        // null counts as too short, so hasEmpty never reads a null array.
        return inputs == null || inputs.length < n;
    }

    /** True when a dialog gave fewer than n inputs or one of the first n is empty. */
    public static boolean hasEmpty(String[] inputs, int n) {
        if (isShorterThan(inputs, n)) {
            return true;
        }
        // Only the first n entries are checked; inputs beyond n may be empty.
        for (int i = 0; i < n; i++) {
            if (inputs[i] == null || inputs[i].isEmpty()) {
                return true;
            }
        }
        return false;
    }
}
