/*
 * Fans one status-change callback out to every registered StatusListener. The queue exists only
 * while at least one listener is registered. Add and remove hold the object lock. onStatus
 * iterates the concurrent queue without locking, so notification can overlap with registration
 * changes.
 */
package app.download.listener;

import download.model.DownloadTask;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 维护下载状态监听接口列表.
 */
public class StatusListenerList implements StatusListener {
    public ConcurrentLinkedQueue<StatusListener> listeners = null;

    @Override
    public void onStatus(DownloadTask downloadTask, int fromStatus, int toStatus) {
        // A local snapshot keeps a concurrent reset to null from causing a NullPointerException
        // during the check or the loop.
        ConcurrentLinkedQueue<StatusListener> listeners = this.listeners;
        if (listeners == null) {
            return;
        }

        for (StatusListener listener : listeners) {
            listener.onStatus(downloadTask, fromStatus, toStatus);
        }
    }

    public synchronized void addListener(StatusListener listener) {
        if (listener == null) {
            return;
        }

        // Adding and removing are synchronized, so the null check and the creation happen together
        // and only one queue is ever created for the first listener.
        if (listeners == null) {
            listeners = new ConcurrentLinkedQueue<>();
        }
        // A listener already in the queue is not added twice, so it is never notified twice for
        // one change.
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    public synchronized void removeListener(StatusListener listener) {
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
        // Resetting to null when empty lets onStatus skip iteration and makes the next add create
        // a fresh queue.
        if (this.listeners.size() == 0) {
            this.listeners = null;
        }
    }
}
