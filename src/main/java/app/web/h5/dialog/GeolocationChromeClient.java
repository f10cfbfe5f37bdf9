/*
 * Answers WebView geolocation prompts with a dialog that cannot be cancelled. Both buttons pass
 * retain as true, so WebView keeps the choice for the origin.
 */
package app.web.h5.dialog;

import android.content.Context;
import android.webkit.GeolocationPermissions;

import app.chrome.ChromeClientBase;
import d.h.g.list.DialogBuilder;

import mark.viaa.gp.R;

public class GeolocationChromeClient extends ChromeClientBase {

    public final Context context;

    public GeolocationChromeClient(Context context) {
        this.context = context;
    }

    @Override
    public boolean onGeolocationPermissionsShowPrompt(final String origin,
                                                      final GeolocationPermissions.Callback callback) {
        // A 60-character origin is shown as its first 50 characters plus "..."; the callback still
        // receives the full origin.
        final String site = (origin.length() > 50) ? (origin.substring(0, 50) + "...") : origin;
        DialogBuilder.with(context)
                .setTitle(R.string.jt)
                .setMessage(site + context.getString(R.string.kf))
                .setCancelable(false)
                .setPositiveButton(R.string.d, (dialog, data) ->
                        callback.invoke(origin, true, true))
                .setNegativeButton(R.string.v, (dialog) ->
                        callback.invoke(origin, false, true))
                .show();
        return true;
    }

}
