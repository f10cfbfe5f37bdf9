package app.subscription;

import app.filter.FilterEngine;

/**
 * Field injection helper for {@link CustomFiltersFragment}.
 */
public final class CustomFiltersFragmentAccessor {

  /**
   * Sets the injected filter store.
   */
  public static void setFilterStore(CustomFiltersFragment instance, FilterEngine filterStore) {
    instance.filterStore = filterStore;
  }
}
