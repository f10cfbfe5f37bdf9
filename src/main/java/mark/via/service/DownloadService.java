/*
 * Foreground service that runs notification download actions and stops itself once no task is
 * active. onCreate builds the downloader, registers for status and progress callbacks and posts
 * the foreground notification. onStartCommand maps each action onto pause, resume or redownload
 * calls. Callbacks refresh the task's notification, and both callbacks and commands stop the
 * service through runWhenReady once nothing is active, so a stop waits until onCreate has
 * finished.
 */
package mark.via.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import lib.core.download.FileStorage;
import lib.core.download.StorageProvider;
import app.download.listener.ProgressListener;
import app.download.listener.StatusListener;
import download.model.DownloadTask;
import download.model.StatusCodes;

import app.download2.DownloadNotifier;

import java.util.ArrayList;
import java.util.List;

import mark.via.Trampoline;
import mark.viaa.gp.R;
import timber.log.Timber;

public class DownloadService extends Service implements StatusListener, ProgressListener {
    public FileStorage downloader;

    public DownloadNotifier notificationHelper;

    /**
     * FLAG_IMMUTABLE exists only from API 23, so older versions get FLAG_UPDATE_CURRENT alone.
     * That flag replaces the extras of an existing matching PendingIntent.
     */
    public static final int pendingFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;

    private void stopSelfQuietly() {
        try {
            // Passing true also removes the foreground notification. Errors during shutdown are
            // only logged.
            stopForeground(true);
            stopSelf();
        } catch (Exception e) {
            Timber.w(e);
        }
    }

    @Override
    public void onProgress(DownloadTask task, long downloadedSize, long totalSize) {
        notifyTaskChanged(task);
    }

    @Override
    public void onStatus(DownloadTask task, int oldStatus, int newStatus) {
        Timber.d("task state changed, task: %s, state: %d -> %d", task.getName(), oldStatus, newStatus);

        notifyTaskChanged(task);

        // Only these status classes can end the service. For other statuses it keeps running
        // whatever the queue holds.
        if (StatusCodes.isInformationalOrSuccess(newStatus) || StatusCodes.isCode80(newStatus) || StatusCodes.isCode95(newStatus)) {
            Timber.d("still has tasks in queue: %s", downloader.hasActiveTasks());

            if (!downloader.hasActiveTasks()) {
                Timber.d("stop self");
                stopDownloadService();
            }
        }
    }

    /**
     * Becomes true in flushPendingActions at the end of onCreate and is never reset.
     */
    public boolean ready;

    /**
     * Actions queued while the service is not ready. The list is created lazily and set back to
     * null after the actions run.
     */
    public List<Runnable> pendingActions;

    public final void runWhenReady(Runnable action) {
        if (ready) {
            action.run();
        } else {
            if (pendingActions == null) {
                pendingActions = new ArrayList<>();
            }
            pendingActions.add(action);
        }
    }

    public final void flushPendingActions() {
        // ready is set before the queue runs, so an action that calls runWhenReady runs at once
        // instead of being added to the list being iterated.
        ready = true;

        if (pendingActions == null) return;

        for (Runnable action : pendingActions) {
            action.run();
        }
        pendingActions.clear();
        pendingActions = null;
    }

    public final void showForegroundNotification() {
        final Intent intent = new Intent(this, Trampoline.class);
        // NEW_TASK lets the activity start from a non-activity context, and CLEAR_TASK clears any
        // existing task first.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setAction("mark.via.DOWNLOADER");
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, pendingFlags);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "mark.via.FORGROUND")
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentIntent(pendingIntent)
                .setContentTitle(getString(R.string.bx))
                .setContentText(getString(R.string.by))
                .setOngoing(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setCategory(Notification.CATEGORY_PROGRESS);
        }
        startForeground(1, builder.build());
    }

    public final void stopDownloadService() {
        Timber.d("stop download service");
        runWhenReady(this::stopSelfQuietly);
    }

    public final void notifyTaskChanged(DownloadTask task) {
        // Listeners are registered before onCreate assigns the helper, so an early callback is
        // skipped rather than failing.
        if (notificationHelper == null) return;
        notificationHelper.updateNotification(task);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        downloader = StorageProvider.create(this);
        downloader.addStatusListener(this);
        downloader.addProgressListener(this);

        notificationHelper = DownloadNotifier.getInstance(this);
        notificationHelper.createChannels();

        showForegroundNotification();
        // This runs last so that queued stops follow startForeground.
        flushPendingActions();
    }

    @Override
    public void onDestroy() {
        Timber.d("on destroy");

        // Unregistering keeps the downloader from calling back into a destroyed service.
        downloader.removeStatusListener(this);
        downloader.removeProgressListener(this);

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        final String action = intent == null ? null : intent.getAction();
        // START_STICKY lets the system restart the service with a null intent. That case, a
        // missing action or a null downloader simply keeps the service alive.
        if (action == null || downloader == null) return START_STICKY;

        long id;
        switch (action) {
            case "mark.via.gp.receiver.DownloadReceiver.RESUME":
            case "mark.via.gp.receiver.DownloadReceiver.PAUSE": {
                final long taskId = intent.getLongExtra("id", 0);
                // Ids of 0 or less are ignored, including the receiver's default for a missing
                // extra.
                if (taskId > 0) {
                    final boolean pause = "mark.via.gp.receiver.DownloadReceiver.PAUSE".equals(action);
                    Timber.d("pause task %d: %s", taskId, pause);
                    final boolean success = pause ? downloader.pauseTask(taskId) : downloader.resumeTask(taskId);
                    // Only a successful pause can leave nothing running, so resuming one task
                    // never stops the service here.
                    if (pause && success && !downloader.hasActiveTasks()) {
                        stopDownloadService();
                    }
                }
                break;
            }
            case "mark.via.gp.receiver.DownloadReceiver.RESUME_ALL":
                // Both stop once nothing is left to run: resumeAll reports that, and pausing all
                // always leaves nothing running.
                if (downloader.resumeAll()) {
                    stopDownloadService();
                }
                break;
            case "mark.via.gp.receiver.DownloadReceiver.PAUSE_ALL":
                if (downloader.pauseAll()) {
                    stopDownloadService();
                }
                break;
            case "mark.via.gp.receiver.DownloadReceiver.REDOWNLOAD":
                id = intent.getLongExtra("id", 0);
                // Redownloading does not stop the service here, and onStatus decides that later.
                if (id > 0) {
                    downloader.redownload(id);
                }
                break;
        }

        return START_STICKY;
    }
}
