/*
 * Task for unsupported URLs: call reports completion at once, and pause only logs a warning.
 */
package app.download.task;

import app.log.Logger2;

public class EmptyTask implements Task {
    public static final String TAG = "k";

    @Override
    public void pause() {
        Logger2.warn(TAG, "The empty task can not be paused");
    }

    @Override
    public DownloadResult call() {
        return DownloadResult.ofCompleted();
    }
}
