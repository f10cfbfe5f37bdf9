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

    void onTaskError(DownloadTask task, int old, int neW);

    void onChunkSaved(ProgressListener taskProgress);

    void onTaskAdded(StatusListener taskListener);

    void onTaskRemoved(StatusListener taskListener);

    void onChunkDeleted(ProgressListener taskProgress);


}
