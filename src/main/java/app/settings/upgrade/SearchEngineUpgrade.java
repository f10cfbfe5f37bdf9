/*
 * Version 7 step that turns the old stored search index into a search engine id through one of
 * three locale-dependent tables. It leaves the setting alone when no old index is stored or when
 * the index falls outside the table.
 */
package app.settings.upgrade;

import app.settings2.PrefStore;
import app.settings2.SettingsStore2;

import java.util.Locale;

public class SearchEngineUpgrade implements Upgrade {
  private final PrefStore prefs;
  private final SettingsStore2 settings;

  public SearchEngineUpgrade(PrefStore prefs, SettingsStore2 settings) {
    this.prefs = prefs;
    this.settings = settings;
  }

  @Override
  public int getVersion() {
    return 7;
  }

  @Override
  public void run() {
    int searchWeb = prefs.getInt("searchweb", -1);
    if (searchWeb == -1) return; // no old value stored

    String country = Locale.getDefault().getCountry().toUpperCase(Locale.ROOT);
    String language = Locale.getDefault().getLanguage().toUpperCase(Locale.ROOT);

    // old index -> new search engine id, depending on the locale
    int[] searchEngineIds;
    // Country is tested before language, so a device in CN with language RU still uses the first
    // table. The tables differ only at indices 4 to 6.
    if ("CN".equalsIgnoreCase(country)) {
      searchEngineIds = new int[]{
          -999, -2, -1,
          -3, -4, -5, -6
      };
    } else if ("RU".equalsIgnoreCase(language)) {
      searchEngineIds = new int[]{
          -999, -2, -1,
          -3, -7, -9, -10
      };
    } else {
      searchEngineIds = new int[]{
          -999, -2, -1,
          -3, -8, -9, -10
      };
    }

    // For example, index 4 gives -4 in CN, -7 with language RU elsewhere and -8 otherwise. Index 7
    // or more, or a negative other than -1, changes nothing.
    if (searchWeb >= 0 && searchWeb < searchEngineIds.length) {
      settings.setSearchEngine(searchEngineIds[searchWeb]);
    }
  }
}
