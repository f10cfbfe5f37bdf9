package app.download.listener;

import download.model.DownloadTask;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 维护下载状态监听接口列表.
 */
public class StatusListenerList implements StatusListener {
    /**
     * Stays null until the first listener is added and goes back to null when the last one is
     * removed.
     */
    public ConcurrentLinkedQueue<StatusListener> listeners = null;

    @Override
    public void onStatus(DownloadTask downloadTask, int fromStatus, int toStatus) {
        // Reads the field once so a concurrent removal that nulls it cannot break iteration.
        ConcurrentLinkedQueue<StatusListener> listeners = this.listeners;
        if (listeners == null) {
            return;
        }

        for (StatusListener listener : listeners) {
            listener.onStatus(downloadTask, fromStatus, toStatus);
        }
    }

    public void addListener(StatusListener listener) {
        if (listener == null) {
            return;
        }

        // The null check and the creation are not atomic, so two threads adding the first listener
        // at once can each create a queue and one addition is lost.
        if (listeners == null) {
            listeners = new ConcurrentLinkedQueue<>();
        }
        // Duplicates are ignored, so each listener gets each status change at most once.
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    public void removeListener(StatusListener listener) {
        if (listener == null) {
            return;
        }
        ConcurrentLinkedQueue<StatusListener> listeners = this.listeners;
        if (listeners == null) {
            return;
        }

        if (!listeners.remove(listener)) {
            return;
        }
        // Once the queue is empty the field is reset to null, putting the list back in its
        // no-listener state.
        if (this.listeners.size() == 0) {
            this.listeners = null;
        }
    }
}
