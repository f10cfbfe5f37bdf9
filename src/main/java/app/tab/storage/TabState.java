/*
 * Mutable holder for the tab list and the selected index, passed between TabStore implementations
 * and their callers.
 */
package app.tab.storage;

import app.tabs2.UrlSource;

import java.util.List;

public class TabState {
   public List<UrlSource> tabs;
   public int currentIndex;

   public TabState() {
      this(null, 0);
   }

   public TabState(List<UrlSource> tabs, int currentIndex) {
      this.tabs = tabs;
      this.currentIndex = currentIndex;
   }

   public int getCurrentIndex() {
      return currentIndex;
   }

   public List<UrlSource> getTabs() {
      return tabs;
   }

   /**
    * A null list counts as empty, which is the state of a newly constructed TabState.
    */
   public boolean isEmpty() {
      return tabs == null || tabs.isEmpty();
   }

   public void setCurrentIndex(int currentIndex) {
      this.currentIndex = currentIndex;
   }

   public void setTabs(List<UrlSource> tabs) {
      this.tabs = tabs;
   }
}
