/*
 * Shows short toasts, writes and reads plain text on the system clipboard, and opens message and
 * OK/Cancel dialogs through DialogBuilder. The overloads that take resource ids resolve their
 * strings and then call the string versions.
 */
package app.ui.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import d.h.g.list.DialogBuilder;

/**
 * Toasts, the clipboard and the plain message and confirm dialogs.
 */
public final class ToastUtils {

    private ToastUtils() {
    }

    public static void showToast(Context context, int textRes) {
        showToast(context, context.getString(textRes));
    }

    public static void showToast(Context context, CharSequence text) {
        // The application context is passed instead of the given one, so the toast keeps no
        // reference to an activity that may finish while it shows.
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    /** Puts the text on the clipboard and says so in a toast. */
    public static void copyText(Context context, String text, int messageRes) {
        copyText(context, text, context.getString(messageRes));
    }

    public static void copyText(Context context, String text, String message) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has no label and replaces whatever the clipboard held before.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        showToast(context, message);
    }

    /** The clipboard's text, or "" when it holds none. */
    public static String getClipboardText(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        // Only the first item is read, and an item without text, such as a URI or an intent,
        // counts as empty.
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return "";
        }
        return clip.getItemAt(0).getText().toString();
    }

    public static void showMessageDialog(Context context, int titleRes, String message) {
        showMessageDialog(context, context.getString(titleRes), message);
    }

    public static void showMessageDialog(Context context, String title, String message) {
        // OK is given no listener.
        DialogBuilder.with(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public static void showConfirmDialog(Context context, int titleRes, int messageRes,
                                         DialogBuilder.ResultListener onConfirm) {
        showConfirmDialog(context, context.getString(titleRes), context.getString(messageRes), onConfirm);
    }

    public static void showConfirmDialog(Context context, String title, String message,
                                         DialogBuilder.ResultListener onConfirm) {
        // onConfirm is attached to OK only; Cancel is given no listener.
        DialogBuilder.with(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, onConfirm)
                .setNegativeButton(android.R.string.cancel, null).show();
    }
}
