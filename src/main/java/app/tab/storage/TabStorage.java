/*
 * Contract for loading, checking for and saving a TabState.
 */
package app.tab.storage;

public interface TabStorage {
   TabState load();

   boolean exists();

   boolean save(TabState tabs);
}
