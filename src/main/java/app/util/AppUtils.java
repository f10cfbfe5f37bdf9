/*
 * Assorted app-wide helpers. They show and hide the soft keyboard, build a device report, read
 * fixed strings and check the default locale's country and language. They also ask for the storage
 * write permission on older Android, restart the process, and open system settings or the store
 * page.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import java.util.Locale;

import app.ui.util.ColorUtils;
import mark.viaa.gp.R;

public final class AppUtils {

    private AppUtils() {
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view's window token is used, so the view must be attached; any view in that window
        // works.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(View view) {
        // Focus is requested first, because the input method opens only for the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static String getDeviceInfo(Context context) {
        String version;
        try {
            // Any failure while reading the package info leaves "?" as the version, so the report
            // is always built.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            version = "?";
        }
        // Gives four labelled lines; the locale part prints in the form en_US.
        return "App: " + context.getPackageName() + " " + version
                + "\nAndroid: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")"
                + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL
                + "\nLocale: " + Locale.getDefault();
    }

    public static String getAppName(Context context) {
        return context.getString(R.string.bz);
    }

    public static String getEmptyText(Context context) {
        return context.getString(R.string.ge);
    }

    /** The sample text the display settings show their changes on. */
    public static String getPreviewText(Context context) {
        return context.getString(R.string.hp);
    }

    /** True in mainland China, where the Chinese search defaults apply. */
    public static boolean isChina() {
        // Uses the default locale's country setting, so a device set to another region counts as
        // outside.
        return "CN".equalsIgnoreCase(Locale.getDefault().getCountry());
    }

    public static boolean isChinese() {
        // Compares the language only, so zh_CN and zh_TW both count.
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    /** Google's online services are taken as reachable everywhere but mainland China. */
    public static boolean isGoogleAvailable() {
        // Depends on isChina alone; no network check is made.
        return !isChina();
    }

    /**
     * True when the app may write to shared storage; otherwise asks for it with the request code
     * and returns false, so the caller tries again after the answer.
     */
    public static boolean ensurePermission(Fragment fragment, int requestCode) {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // Above API 28 (P) the write permission is treated as granted without asking. At API 28
        // and below it is checked and, if missing, requested.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P || ColorUtils.hasPermission(fragment.requireContext(), permission)) {
            return true;
        }
        // Asks through the fragment, so the answer arrives in its onRequestPermissionsResult with
        // requestCode.
        fragment.requestPermissions(new String[]{permission}, requestCode);
        return false;
    }

    /** Starts the app afresh in a new task and ends this process. */
    public static void restart(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            // NEW_TASK with CLEAR_TASK removes the old activities, so the launch activity starts
            // alone.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
        // The process is killed even when no launch intent is found, and in that case the app
        // simply closes.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static void openSettings(Context context) {
        try {
            // NEW_TASK lets this start from a context that is not an activity.
            context.startActivity(new Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException ignored) {
            // no settings app
        }
    }

    /** The app's page in the store app, or on the store's web site when no store app is there. */
    public static void openAppMarket(Activity activity, String packageName) {
        try {
            // A store app that handles the market: scheme opens the page. Without one,
            // ActivityNotFoundException leads to the web page through LinkUtils.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            LinkUtils.openUrl(activity, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }
}
