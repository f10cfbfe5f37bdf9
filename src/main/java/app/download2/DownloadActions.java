/*
 * Turns download commands into intents for DownloadService: the intent's action names the command,
 * and each per-task command also carries the task id as the long extra "id". Every call goes
 * through startService, which starts the service as a foreground service.
 */
package app.download2;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import app.log.Logger2;

import mark.via.service.DownloadService;

public class DownloadActions {
    public static void pauseDownload(Context context, long id) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction("mark.via.gp.receiver.DownloadReceiver.PAUSE");
        intent.putExtra("id", id);
        startService(context, intent);
    }

    public static void redownload(Context context, long id){
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction("mark.via.gp.receiver.DownloadReceiver.REDOWNLOAD");
        intent.putExtra("id", id);
        startService(context, intent);
    }

    public static void resumeDownload(Context context, long id) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction("mark.via.gp.receiver.DownloadReceiver.RESUME");
        intent.putExtra("id", id);
        startService(context, intent);
    }

    public static void pauseAll(Context context){
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction("mark.via.gp.receiver.DownloadReceiver.PAUSE_ALL");
        startService(context, intent);
    }

    public static void startService(Context context, Intent intent){
        // On API 26 and above, startForegroundService requires the service to enter the foreground
        // soon after it starts. An IllegalStateException, thrown when the platform refuses such a
        // start, is only logged, so the command is dropped without notice.
        try {
            ContextCompat.startForegroundService(context, intent);
        } catch (IllegalStateException e){
            Logger2.warn(e);
        }
    }
}
