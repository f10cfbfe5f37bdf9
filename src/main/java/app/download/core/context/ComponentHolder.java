/*
 * Lists the shared parts a download task gets: threads, task and chunk store, output target
 * factory, network state and event listener.
 */
package app.download.core.context;

import app.download.core.db.ChunkDao;
import app.download.storage.NetworkState;
import app.download.storage.TargetFactory;
import download.listener.DownloadListener;

/**
 * What a download task is built from.
 */
public interface ComponentHolder {
    ExecutorHolder getExecutorHolder();

    ChunkDao getChunkDao();

    TargetFactory getTargetFactory();

    NetworkState getNetworkState();

    DownloadListener getListener();
}
