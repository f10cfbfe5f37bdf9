/*
 * Collects URL entries for one tab and tracks whether a dialog has been triggered for them.
 * enqueue drops entries for any tab other than tabId, and getItems and isEmpty hide the entries
 * unless currentTabId equals tabId, so both ids must be set before anything becomes visible.
 */
package app.web.h5;

import app.model.UrlEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DialogQueue {

    public int tabId;
    public int currentTabId;

    public final List<UrlEntry> items;

    public boolean shown;
    public boolean suppressed;

    public DialogQueue() {
        tabId = -1;
        currentTabId = -1;
        items = Collections.synchronizedList(new ArrayList<>());
        shown = false;
        suppressed = false;
    }

    public void enqueue(int tabId, String url, boolean lastIsSource, boolean wasTyped) {
        if (tabId != this.tabId) {
            return;
        }
        final UrlEntry entry = new UrlEntry(url, lastIsSource, wasTyped);
        // While suppressed, an entry reporting itself typed is dropped; untyped entries are still
        // queued.
        if (entry.isTyped() && suppressed) {
            return;
        }
        // The first typed entry sets shown, which makes canShow false for a non-empty,
        // unsuppressed queue until clear runs.
        if (!suppressed && !shown && entry.isTyped()) {
            shown = true;
        }
        items.add(entry);
    }

    public void clear() {
        items.clear();
        shown = false;
    }

    public List<UrlEntry> getItems() {
        if (currentTabId != tabId) {
            return new ArrayList<>();
        }
        return items;
    }

    public boolean isEmpty() {
        return currentTabId != tabId || items.isEmpty();
    }

    public boolean canShow() {
        return isEmpty() || suppressed || !shown;
    }

    public void setCurrentTabId(int tabId) {
        this.currentTabId = tabId;
    }

    public void setSuppressed(boolean flag) {
        this.suppressed = flag;
    }

    public void setTabId(int tabId) {
        this.tabId = tabId;
    }

}
