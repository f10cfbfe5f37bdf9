/*
 * Relays download notification actions to DownloadService, which does the actual work in
 * onStartCommand. Per-task actions forward the task id extra, while the all-task actions forward
 * only the action. Unknown or missing actions are ignored.
 */
package mark.via.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mark.via.service.DownloadService;
import timber.log.Timber;

public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if (action == null) return;

        Timber.d("receive action: %s", action);

        long id;
        switch (action) {
            case "mark.via.gp.receiver.DownloadReceiver.RESUME":
            case "mark.via.gp.receiver.DownloadReceiver.PAUSE":
            case "mark.via.gp.receiver.DownloadReceiver.REDOWNLOAD":
                // A missing id becomes 0, which the service treats as no task and skips.
                id = intent.getLongExtra("id", 0);
                Intent serviceIntent = new Intent(context.getApplicationContext(), DownloadService.class);
                serviceIntent.setAction(action);
                serviceIntent.putExtra("id", id);
                try {
                    // startService can throw, for example when Android refuses to start a service
                    // from the background. The error is logged and the action is dropped.
                    context.startService(serviceIntent);
                } catch (Exception e) {
                    Timber.d(e);
                }
                break;
            case "mark.via.gp.receiver.DownloadReceiver.RESUME_ALL":
            case "mark.via.gp.receiver.DownloadReceiver.PAUSE_ALL":
                serviceIntent = new Intent(context.getApplicationContext(), DownloadService.class);
                serviceIntent.setAction(action);
                try {
                    context.startService(serviceIntent);
                } catch (Exception e) {
                    Timber.d(e);
                }
                break;
        }
    }
}
