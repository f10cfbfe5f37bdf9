/*
 * Implements TabStorage by passing load, exists and save unchanged to the TabStore it was given,
 * adding no behavior of its own.
 */
package app.tab.storage;

public class TabStorageDelegate implements TabStorage {
   public final TabStore store;

   public TabStorageDelegate(TabStore store) {
      this.store = store;
   }

   @Override
   public TabState load() {
      return store.load();
   }

   @Override
   public boolean exists() {
      return store.exists();
   }

   @Override
   public boolean save(TabState tabs) {
      return store.save(tabs);
   }
}
