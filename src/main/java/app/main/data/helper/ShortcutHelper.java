/*
 * Pins a launcher shortcut for a URL, labelled by its host and showing an icon bitmap built from
 * the URL and that label; tapping it reopens the URL in this app.
 */
package app.main.data.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import app.util.AvatarUtils;
import app.web.url.UrlUtils;

/**
 * Pins a home-screen shortcut that opens a URL in the browser.
 */
public class ShortcutHelper {
    public static boolean create(Context context, String url) {
        String host = UrlUtils.getHostOrEmpty(url);
        // Falls back to the whole URL when it has no host.
        String label = host.isEmpty() ? url : host;
        // setPackage limits the view intent to this app, so another browser cannot take it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(context.getPackageName());
        // The URL is the shortcut id, so pinning the same URL twice reuses one id.
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, url)
                .setShortLabel(label)
                .setIcon(IconCompat.createWithBitmap(AvatarUtils.getIconBitmap(context, url, label)))
                .setIntent(intent)
                .build();
        // Returns false when the launcher does not support pinned shortcuts; true only means the
        // request was made.
        return ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
    }
}
