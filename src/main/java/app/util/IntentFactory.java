/*
 * Builds intents for viewing, mailing and sharing, and starts choosers while catching
 * ActivityNotFoundException, so a missing handler becomes false instead of a crash.
 */
package app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import download.model.DownloadTask;

public final class IntentFactory {

    private IntentFactory() {
    }

    /** Opens a downloaded file in the app that handles its type. */
    public static Intent createIntent(DownloadTask task) {
        // The read grant lets the receiving app open the file's uri; NEW_TASK lets the intent be
        // started from a non-activity context.
        return new Intent(Intent.ACTION_VIEW)
                .setDataAndType(task.getFileUri(), task.getMimeType())
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static Intent createViewIntent(Context context, Uri uri, String mimeType) {
        return new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, mimeType)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    public static Intent createEmailIntent(String to, String subject, String text, String cc) {
        // SENDTO with a mailto uri limits the choice to mail apps; the address is put in as given.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (cc != null && !cc.isEmpty()) {
            // EXTRA_CC takes an array of addresses; a null or empty cc adds nothing.
            intent.putExtra(Intent.EXTRA_CC, new String[]{cc});
        }
        return intent;
    }

    /** Offers the file to the apps that take its type; false when none does. */
    public static boolean canHandle(Context context, Uri uri, String mimeType) {
        // Without a type, any app that takes a stream may offer itself.
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType(mimeType == null ? "*/*" : mimeType)
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The return value says only whether the chooser could start, not whether the user picked
        // an app.
        return start(context, Intent.createChooser(send, null));
    }

    /** Offers the text, such as a link, to the apps that share text. */
    public static void share(Context context, String text) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        start(context, Intent.createChooser(send, null));
    }

    private static boolean start(Context context, Intent intent) {
        try {
            // NEW_TASK is added to every intent, so any Context can start it.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
