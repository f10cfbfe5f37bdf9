/*
 * Small helpers for the browser's screens: opening an address in this app, checking the network,
 * formatting sizes and times, picking a stable colour for a name, and starting a layout
 * transition.
 */
package app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public final class LinkUtils {

    private static final int[] NAME_COLORS = {
            0xFFE53935, 0xFF8E24AA, 0xFF3949AB, 0xFF039BE5, 0xFF00897B, 0xFF7CB342, 0xFFFB8C00, 0xFF6D4C41};

    private LinkUtils() {
    }

    /** Opens the address in this browser, in a tab of its own. */
    public static void openUrl(Context context, String url) {
        // setPackage keeps the intent inside this app, so no other browser is asked.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .setPackage(context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            // nothing can show it
        }
    }

    /** 0 without a connection, 1 on Wi-Fi, 2 on any other network. */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and a missing active network both count as no connection.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    /** 1536 gives "1.5 KB". */
    public static String formatBytes(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        // Divides by 1024 until the value is below 1024 or the unit reaches TB: 1536 gives 1.5
        // after one step, and 5 x 1024^5 stops at 5120.0 TB. The default locale may print a comma,
        // as in "1,5 KB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.getDefault(), "%.1f %s", value, units[unit]);
    }

    public static String formatTime(long millis) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(millis));
    }

    /** A colour that always comes out the same for the same name. */
    public static int getColorForName(String name) {
        // The remainder lies in -7..7 before Math.abs, so the index stays in range even for a hash
        // of Integer.MIN_VALUE. Null is read as "" and gets the first colour.
        return NAME_COLORS[Math.abs((name == null ? "" : name).hashCode() % NAME_COLORS.length)];
    }

    /** Animates the sheet's next layout change; the bottom flag says which edge it sits on. */
    public static void animateLayoutChange(View root, boolean bottom) {
        if (root instanceof ViewGroup) {
            // Records the current layout so that the change made after this call is animated;
            // views that are not groups are left as they are.
            TransitionManager.beginDelayedTransition((ViewGroup) root);
        }
    }
}
