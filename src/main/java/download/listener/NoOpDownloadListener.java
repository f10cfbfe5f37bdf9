/*
 * Implements DownloadListener with empty bodies, so progress and status reports are dropped and
 * added listeners are never stored or called. It can stand where an engine needs a listener but
 * nothing should be saved or announced.
 */
package download.listener;

import app.download.listener.ProgressListener;
import app.download.listener.StatusListener;
import download.model.Chunk;
import download.model.DownloadTask;

public class NoOpDownloadListener implements DownloadListener {

    @Override
    public void onProgress(
            DownloadTask task,
            Chunk chunk,
            long offset,
            long length) {
    }

    @Override
    public void notifyStatusChanged(DownloadTask task, int old, int neW) {
    }

    @Override
    public void removeProgressListener(ProgressListener taskProgress) {
    }

    @Override
    public void removeStatusListener(StatusListener taskListener) {
    }

    @Override
    public void addStatusListener(StatusListener taskListener) {
    }

    @Override
    public void addProgressListener(ProgressListener taskProgress) {
    }

}
