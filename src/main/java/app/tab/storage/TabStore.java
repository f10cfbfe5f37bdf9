/*
 * Contract for a backing store that loads, checks for and saves tab state.
 */
package app.tab.storage;

public interface TabStore {
   TabState load();

   boolean exists();

   boolean save(TabState data);
}
