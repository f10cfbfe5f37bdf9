package app.tabs;

import app.chrome.ChromeClientBase;
import app.tabs2.Tab;
import app.tabs2.TabListener;
import app.tabs2.UrlSource;

import java.util.List;

/**
 * Tab list with one selected index, where -1 means nothing is selected, plus listeners notified on
 * add, remove, move and selection changes.
 */
public interface TabManager {
    void pauseCurrentTab();
    void removeTab(int position);
    List<Tab> getTabs();
    Tab getCurrentTab();
    int findTabIndex(int tabId);
    void resumeCurrentTab();
    int getTabCount();

    /**
     * Adds a new tab.
     * @param urlSource source of the tab's content
     * @param position tab position; negative values count back from the end, -1 means to the end of the tab list
     * @param select whether to select the tab immediately after adding
     */
    void addTab(UrlSource urlSource, int position, boolean select);

    void selectTab(int i);
    void clearTabs();
    void addChromeClient(ChromeClientBase chromeClientBase);

    Tab getTab(int position);
    int getSelectedIndex();
    /**
     * Returns false when nothing moved, so callers can tell a no-op from a real move.
     */
    boolean moveTab(int from, int to);

    void addListener(TabListener listener);
    void removeListener(TabListener listener);
}
