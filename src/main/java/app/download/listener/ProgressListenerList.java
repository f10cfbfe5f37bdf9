/*
 * Fans one progress callback out to every registered ProgressListener. The queue is created lazily
 * by the first add and set back to null when the last listener is removed. Add and remove are
 * serialized by the object lock. onProgress takes no lock and iterates the concurrent queue, so
 * callbacks can run while listeners are being added or removed.
 */
package app.download.listener;

import download.model.DownloadTask;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 维护下载进度监听接口列表.
 */
public class ProgressListenerList implements ProgressListener {
    public ConcurrentLinkedQueue<ProgressListener> listeners = null;

    @Override
    public void onProgress(DownloadTask downloadTask, long downloadedSize, long totalSize) {
        // Reading the field once means a concurrent remove that sets it to null cannot cause a
        // NullPointerException between the check and the loop.
        ConcurrentLinkedQueue<ProgressListener> listeners = this.listeners;
        if (listeners == null) {
            return;
        }

        for (ProgressListener listener : listeners) {
            listener.onProgress(downloadTask, downloadedSize, totalSize);
        }
    }

    public synchronized void addListener(ProgressListener listener) {
        if (listener == null) {
            return;
        }

        // The null check and the creation run under the same lock as removal, so only one queue
        // is created and it cannot be reset between the checks.
        if (listeners == null) {
            listeners = new ConcurrentLinkedQueue<>();
        }
        // Duplicates are ignored, so each listener is called once per event.
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    public synchronized void removeListener(ProgressListener listener) {
        if (listener == null) {
            return;
        }
        ConcurrentLinkedQueue<ProgressListener> listeners = this.listeners;
        if (listeners == null) {
            return;
        }

        if (!listeners.remove(listener)) {
            return;
        }
        // Dropping the empty queue lets onProgress return early, and the next add builds a new
        // queue.
        if (this.listeners.size() == 0) {
            this.listeners = null;
        }
    }
}
