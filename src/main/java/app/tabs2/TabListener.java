/*
 * Callbacks for changes to a tab collection: moves, removals, selection, updates and count
 * changes.
 */
package app.tabs2;

public interface TabListener {
    void onTabMoved(int from, int to, int mapTo);

    void onTabRemoved(int save);

    void onTabSelected(Tab tab, int ms);

    void onTabUpdated(Tab tab, int p);

    void onTabsChanged(int oldCount, int newCount);
}
