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
    public void onTaskError(DownloadTask task, int old, int neW) {
    }

    @Override
    public void onChunkSaved(ProgressListener taskProgress) {
    }

    @Override
    public void onTaskAdded(StatusListener taskListener) {
    }

    @Override
    public void onTaskRemoved(StatusListener taskListener) {
    }

    @Override
    public void onChunkDeleted(ProgressListener taskProgress) {
    }

}
