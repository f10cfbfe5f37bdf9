package app.sync3;

import app.settings2.SettingsStore2;
import app.sync.SyncController;

/**
 * Assigns the injected dependencies of a {@link WebDavFragment}.
 */
public final class FragmentBinder {

  /**
   * Writes the public field directly; nothing is checked for null.
   */
  public static void setStore(WebDavFragment target, SyncController store) {
    target.store = store;
  }

  public static void setHost(WebDavFragment target, SettingsStore2 host) {
    target.host = host;
  }
}
