package app.download.listener;

import download.model.DownloadTask;

/**
 * 下载进度监听接口.
 */
public interface ProgressListener {
    /**
     * 下载进度.
     *
     * @param downloadTask 下载任务
     * @param downloadedSize 已下载数据大小
     * @param totalSize 数据总大小
     */
    void onProgress(DownloadTask downloadTask, long downloadedSize, long totalSize);
}
