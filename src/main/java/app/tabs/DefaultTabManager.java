/*
 * Keeps an ordered list of tabs, the index of the selected one and the listeners, and keeps that
 * index consistent as tabs are added, removed, moved or cleared. Each new tab gets a fresh id and
 * this manager's single ChromeClientChain, and addChromeClient appends to that shared chain.
 * Selecting a tab sends the old one to the back and restores the new one before listeners hear of
 * it.
 */
package app.tabs;

import android.content.Context;

import app.chrome.ChromeClientBase;
import app.chrome.ChromeClientChain;
import app.tabs2.Tab;
import app.tabs2.TabListener;
import app.tabs2.UrlSource;
import app.tabs2.WebTab;

import java.util.ArrayList;
import java.util.List;

public class DefaultTabManager implements TabManager {
    public final List<Tab> tabs;
    /**
     * Holds -1 when nothing is selected. selectTab stores whatever index it is given, so an
     * out-of-range value also means no current tab, since getTab returns null for it.
     */
    public int selectedIndex;
    /**
     * Ids start at 1 and grow by one per added tab; clearTabs does not reset this, so ids are not
     * reused within one manager.
     */
    public int nextTabId = 1;
    public final List<TabListener> listeners = new ArrayList<>();
    /**
     * This one chain is handed to every tab built here; addChromeClient appends to it and
     * clearTabs empties it.
     */
    public final ChromeClientChain chromeClient = new ChromeClientChain();
    public final Context context;

    public DefaultTabManager(Context context) {
        this.tabs = new ArrayList<>();
        this.selectedIndex = -1;
        this.context = context;
    }

    @Override
    public void pauseCurrentTab() {
        Tab tab = getCurrentTab();
        if (tab == null) return;
        tab.pause();
        tab.pauseTimers();
    }

    @Override
    public void removeTab(int position) {
        int tabCount = tabs.size();
        if (position < 0 || position >= tabCount) return;

        // The selection moves before removal so selectTab still sees the old tab and can send it
        // to the back. The left neighbour is preferred, then the right one, then -1 when it was
        // the only tab.
        if (position == selectedIndex) {
            int nextSelectedIndex = -1;
            if (selectedIndex > 0) {
                nextSelectedIndex = selectedIndex - 1;
            } else if (selectedIndex < tabCount - 1) {
                nextSelectedIndex = selectedIndex + 1;
            }
            selectTab(nextSelectedIndex);
        }
        // Example: with tabs [A,B,C] and A selected, removing 0 first selects index 1 (B), then
        // this step lowers it to 0 because B shifts left once A is gone.
        if (position < selectedIndex) {
            selectedIndex--;
        }
        Tab removedTab = tabs.remove(position);
        removedTab.clearHistory();

        notifyTabRemoved(position);
    }

    @Override
    public List<Tab> getTabs() {
        return tabs;
    }

    @Override
    public Tab getCurrentTab() {
        return getTab(selectedIndex);
    }

    @Override
    public int findTabIndex(int tabId) {
        int size = tabs.size();
        for (int i = 0; i < size; i++) {
            if (tabs.get(i).getId() == tabId) return i;
        }

        return -1;
    }

    @Override
    public void resumeCurrentTab() {
        Tab tab = getCurrentTab();
        if (tab == null) return;
        tab.resume();
        tab.resumeTimers();
    }

    @Override
    public int getTabCount() {
        return tabs.size();
    }

    /**
     * Adds a new tab.
     *
     * @param position tab position; negative values count back from the end, -1 means to the end of the tab list
     * @param select whether to select the tab immediately after adding
     */
    @Override
    public void addTab(UrlSource urlSource, int position, boolean select) {
        // Negative positions count from the end: with 3 tabs, -1 becomes 3 (append) and -2 becomes
        // 2; anything below -4 stays negative, and the call returns.
        if (position < 0) position = tabs.size() + position + 1;
        if (position < 0 || position > tabs.size()) return;
        Tab tab = new WebTab.Builder(nextTabId++)
                .setCallbacks(chromeClient)
                .setContext(context)
                .setUrlSource(urlSource)
                .build();

        tabs.add(position, tab);
        notifyTabAdded(position);
        if (select) {
            // The previously selected tab was pushed right if the insert landed at or before it.
            if (position <= selectedIndex) selectedIndex++;
            // Example: with [A,B] and B at 1 selected, inserting at 0 gives [N,A,B]; the step
            // above moves the index to 2, so selectTab sends B, not A, to the back before
            // selecting N.
            selectTab(position);
        } else {
            if (position <= selectedIndex) selectedIndex++;
            tab.moveToBack();
        }
    }

    @Override
    public void selectTab(int index) {
        if (index == selectedIndex) return;

        int oldIndex = -1;
        Tab oldTab = getCurrentTab();
        if (oldTab != null) {
            oldIndex = selectedIndex;
            oldTab.moveToBack();
            notifyTabUnselected(oldIndex);
        }

        selectedIndex = index;
        if (index >= 0 && index < tabs.size()) {
            tabs.get(index).restoreState();
            notifyTabUnselected(selectedIndex);
        }
        notifyTabSelected(oldIndex, selectedIndex);
    }

    @Override
    public void clearTabs() {
        // Registered chrome clients are dropped too, and no listener is notified of the removals
        // or the selection change.
        chromeClient.clearDelegates();
        for (Tab tab : tabs) {
            tab.clearHistory();
        }
        // The selection is reset to empty along with the list.
        tabs.clear();
        selectedIndex = -1;
    }

    @Override
    public void addChromeClient(ChromeClientBase chromeClientBase) {
        chromeClient.addDelegate(chromeClientBase);
    }

    @Override
    public Tab getTab(int position) {
        if (position >= 0 && position < tabs.size()) {
            return tabs.get(position);
        }
        return null;
    }

    @Override
    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public boolean moveTab(int fromPosition, int toPosition) {
        if (fromPosition == toPosition ||
                fromPosition >= tabs.size() || fromPosition < 0 ||
                toPosition < 0 || toPosition >= tabs.size()) return false;

        // Example: with [A,B,C,D] and C at 2 selected, moving 0 to 3 gives [B,C,D,A] and index 1;
        // moving 3 to 0 gives [D,A,B,C] and index 3; moving 0 to 1 leaves index 2.
        Tab tab = tabs.remove(fromPosition);
        tabs.add(toPosition, tab);
        // adjust selection
        if (fromPosition == selectedIndex) selectedIndex = toPosition;
        else if ((fromPosition >= selectedIndex || toPosition >= selectedIndex)
                && (fromPosition <= selectedIndex || toPosition <= selectedIndex)) {
            // the selected tab lies within the moved range and shifts by one
            selectedIndex += fromPosition < toPosition ? -1 : 1;
        }
        notifyTabMoved(fromPosition, toPosition, selectedIndex);
        return true;
    }

    @Override
    public void addListener(TabListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(TabListener listener) {
        listeners.remove(listener);
    }

    public final void notifyTabUnselected(int i) {
        if (i < 0 || i >= tabs.size()) return;

        for (TabListener listener : listeners) {
            listener.onTabSelected(tabs.get(i), i);
        }
    }

    public final void notifyTabAdded(int index) {
        if (index < 0 || index >= tabs.size()) return;
        for (TabListener listener : listeners) {
            listener.onTabUpdated(tabs.get(index), index);
        }
    }

    public final void notifyTabMoved(int fromPosition, int toPosition, int selectedIndex) {
        for (TabListener listener : listeners) {
            listener.onTabMoved(fromPosition, toPosition, selectedIndex);
        }
    }

    public final void notifyTabRemoved(int index) {
        // Allows an index equal to the size, because the tab is already removed when this runs:
        // removing the last of 3 tabs passes index 2 with size 2.
        if (index < 0 || index > tabs.size()) return;
        for (TabListener listener : listeners) {
            listener.onTabRemoved(index);
        }
    }

    public final void notifyTabSelected(int oldIndex, int newIndex) {
        for (TabListener listener : listeners) {
            listener.onTabsChanged(oldIndex, newIndex);
        }
    }
}
