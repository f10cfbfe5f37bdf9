/*
 * Builds and posts one notification per download task, keyed by the tag "download" and the task
 * id, so each update replaces that task's earlier notification and cancel removes it. The content
 * shown depends on the task status: a running task gets a progress bar and a pause action, a
 * finished one auto-cancels, and any other gets a resume action. The pause and resume actions are
 * broadcasts to DownloadReceiver carrying the task id, and tapping the notification opens the
 * Trampoline activity. createChannels must run before notifying on Android O and later, since the
 * builder uses CHANNEL.
 */
package app.download2;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.util.LinkUtils;
import download.model.DownloadTask;
import download.model.StatusCodes;

import mark.via.Trampoline;
import mark.via.receiver.DownloadReceiver;
import mark.viaa.gp.R;

/**
 * The download notifications, on the channel the download service's own notification uses: one
 * per task with its progress, and a pause or resume button that DownloadReceiver hands on.
 */
public class DownloadNotifier {
    public static final String CHANNEL = "mark.via.FORGROUND";
    public static final String TAG = "download";
    /**
     * Shared instance handed out by getInstance; replaced whenever a caller's application context
     * differs from the one it holds.
     */
    public static DownloadNotifier instance;

    /**
     * Always the application context, so the notifier never holds on to an activity.
     */
    public final Context context;
    public final NotificationManagerCompat manager;

    public DownloadNotifier(Context context) {
        this.context = context.getApplicationContext();
        this.manager = NotificationManagerCompat.from(this.context);
    }

    /**
     * Synchronized so two threads asking at once cannot build two notifiers.
     */
    public static synchronized DownloadNotifier getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DownloadNotifier(context);
        }
        return instance;
    }

    /**
     * Channels only exist from Android O; on older versions there is nothing to create. The low
     * importance keeps progress updates silent.
     */
    public void createChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL, context.getString(R.string.x), NotificationManager.IMPORTANCE_LOW));
        }
    }

    /**
     * The request code is the task id cast to int, so each task gets its own PendingIntent, and
     * FLAG_UPDATE_CURRENT refreshes the extras of one already made for the same id and action.
     * FLAG_IMMUTABLE stops the receiver's intent from being altered.
     */
    public final PendingIntent receiverIntent(String action, long id) {
        Intent intent = new Intent(context, DownloadReceiver.class).setAction(action).putExtra("id", id);
        return PendingIntent.getBroadcast(context, (int) id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public void updateNotification(DownloadTask task) {
        int status = task.getStatus();
        // Running is whatever StatusCodes.isLowCodeNot80 says of the status; it picks the icon,
        // the ongoing flag and the first branch below.
        boolean running = StatusCodes.isLowCodeNot80(status);
        Intent open = new Intent(context, Trampoline.class).setAction("mark.via.DOWNLOADER").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(running ? android.R.drawable.stat_sys_download : android.R.drawable.stat_sys_download_done)
                .setContentTitle(task.getName())
                .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setOnlyAlertOnce(true)
                .setOngoing(running);
        if (running) {
            // Example: 512 of 2048 bytes gives 100 * 512 / 2048 = 25. A total of zero or less
            // gives 0 and makes the bar indeterminate instead of dividing by zero.
            int percent = task.getTotalSize() > 0 ? (int) (100 * task.getDownloadedSize() / task.getTotalSize()) : 0;
            builder.setContentText(context.getString(R.string.g4, LinkUtils.formatBytes(task.getDownloadedSize()),
                            LinkUtils.formatBytes(task.getTotalSize())))
                    .setProgress(100, percent, task.getTotalSize() <= 0)
                    .addAction(0, context.getString(R.string.fl), receiverIntent("mark.via.gp.receiver.DownloadReceiver.PAUSE", task.getId()));
        } else if (StatusCodes.isInformational(status)) {
            builder.setContentText(context.getString(R.string.download_done)).setAutoCancel(true);
        } else {
            // A status for which StatusCodes.isCode80 holds shows the R.string.g_ text; every
            // other non-running, non-informational status shows the file name.
            builder.setContentText(StatusCodes.isCode80(status) ? context.getString(R.string.g_) : task.getFileName())
                    .addAction(0, context.getString(R.string.fm), receiverIntent("mark.via.gp.receiver.DownloadReceiver.RESUME", task.getId()));
        }
        try {
            // Tag plus id is the same key cancel uses. The id is truncated to int here as in
            // receiverIntent. A SecurityException from the system is swallowed so a refused
            // notification cannot stop the download.
            manager.notify(TAG, (int) task.getId(), builder.build());
        } catch (SecurityException e) {
            // Notifications not allowed: the downloads screen still shows the progress.
        }
    }

    public void cancel(long id) {
        manager.cancel(TAG, (int) id);
    }
}
