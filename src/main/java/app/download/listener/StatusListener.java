package app.download.listener;

import download.model.DownloadTask;

/**
 * 下载状态监听接口.
 */
public interface StatusListener {
    /**
     * 下载状态变化.
     *
     * @param downloadTask 下载任务
     * @param fromStatus 变化前状态
     * @param toStatus 变化后状态
     */
    void onStatus(DownloadTask downloadTask, int fromStatus, int toStatus);
}
