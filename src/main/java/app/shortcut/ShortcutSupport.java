/*
 * Asks the activity manager for the launcher's large icon size, so shortcut icons can be made at
 * the size the launcher shows them.
 */
package app.shortcut;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Facts about the launcher that home-screen shortcuts need.
 */
public class ShortcutSupport {
    /** The launcher's icon size in pixels. */
    public static int getLauncherIconSize(Context context) {
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getLauncherLargeIconSize();
    }
}
