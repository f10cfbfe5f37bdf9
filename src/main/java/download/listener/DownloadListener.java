/*
 * Sets the contract between the download engine and whatever tracks it: chunk progress reports,
 * status changes given as old and new codes, and adding or removing progress and status listeners.
 * DownloadDispatcher and NoOpDownloadListener implement it.
 */
package download.listener;

import app.download.listener.ProgressListener;
import app.download.listener.StatusListener;
import download.model.Chunk;
import download.model.DownloadTask;

public interface DownloadListener {

    void onProgress(
            DownloadTask task,
            Chunk chunk,
            long bytesToWrite,
            long shouldWrite);

    void notifyStatusChanged(DownloadTask task, int old, int neW);

    void removeProgressListener(ProgressListener taskProgress);

    void removeStatusListener(StatusListener taskListener);

    void addStatusListener(StatusListener taskListener);

    void addProgressListener(ProgressListener taskProgress);


}
