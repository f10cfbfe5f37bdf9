/*
 * Maps each numeric queue type to a DialogQueue in one lazily created, process-wide instance.
 * reset starts a queue's cycle: it empties the queue, binds it to a tab and sets suppression from
 * the cloud config's check of the URL. enqueue then adds to that queue and reports the inverse of
 * canShow.
 */
package app.web.h5;

import h.a.r.config.CloudConfig;
import app.model.UrlEntry;

import java.util.HashMap;
import java.util.List;

// Keeps one DialogQueue per queue type.
public class DialogQueueManager {

    public static DialogQueueManager instance;

    public static DialogQueueManager getInstance() {
        if (instance == null) {
            instance = new DialogQueueManager();
        }
        return instance;
    }

    // Queues keyed by queue type
    public final HashMap<Integer, DialogQueue> queues;

    public DialogQueueManager() {
        queues = new HashMap<>();
    }

    /**
     * Returns true once the queue may no longer show; for example, a typed entry on a non-empty,
     * unsuppressed queue sets shown and yields true.
     */
    public boolean enqueue(int queueType, int tabId, String url, boolean currentIsSource, boolean wasTyped) {
        DialogQueue queue = queueFor(queueType);
        queue.enqueue(tabId, url, currentIsSource, wasTyped);
        return !queue.canShow();
    }

    public void clear(int queueType) {
        queueFor(queueType).clear();
    }

    public List<UrlEntry> getQueue(int queueType) {
        return queueFor(queueType).getItems();
    }

    /**
     * Created and stored on first use, so every method works for an unseen type; a new queue
     * starts with both tab ids at -1.
     */
    public final DialogQueue queueFor(int queueType) {
        DialogQueue queue = queues.get(queueType);
        if (queue == null) {
            queue = new DialogQueue();
            queues.put(queueType, queue);
        }
        return queue;
    }

    public boolean isEmpty(int queueType) {
        return !queueFor(queueType).isEmpty();
    }

    public boolean canShow(int queueType) {
        return !queueFor(queueType).canShow();
    }

    public void setCurrentTab(int queueType, int tabId) {
        queueFor(queueType).setCurrentTabId(tabId);
    }

    public void reset(int queueType, int tabId, String url) {
        DialogQueue queue = queueFor(queueType);
        // clear resets shown before the tab changes, and suppression is read again for the new
        // URL.
        queue.clear();
        queue.setTabId(tabId);
        queue.setSuppressed(CloudConfig.getInstance().inSnifferWhiteList(url));
    }
}
