/*
 * Version 2 step that builds fresh home skin, color scheme, layout and search-part records and
 * stores each one through the settings store. The home skin values come from the skin mode and the
 * others from old preference keys. It returns early when any of four newer keys already exists, so
 * it never writes over newer data.
 */
package app.settings.upgrade;

import app.settings.store.FavoritesDesignInfo;
import app.settings.store.LogoDesignInfo;
import app.settings.store.LogoStrokeDesignInfo;
import app.settings.store.LogoTextDesignInfo;
import app.settings2.PrefStore;
import app.settings2.SettingsStore2;

import app.log.Logger2;

public class HomeSkinUpgrade implements Upgrade {

  private final PrefStore prefs;
  private final SettingsStore2 settings;

  public HomeSkinUpgrade(PrefStore prefs, SettingsStore2 settings) {
    this.prefs = prefs;
    this.settings = settings;
  }

  @Override
  public int getVersion() {
    return 2;
  }

  @Override
  public void run() {
    Logger2.log("upgrade for customization preferences");

    if (prefs.contains("searchinfo") || prefs.contains("logoinfo2") || prefs.contains("favinfo") || prefs.contains("custominfo")) {
      Logger2.log("there is the new data, stop upgrading");
      return;
    }


    // The key is spelled as it is stored. A missing key gives 0, which takes the same branches as
    // any value other than 1 or 2.
    int homeSkinChoice = prefs.getInt("homeskinchioce", 0);

    int skinMode = settings.getSkinMode();

    int defaultFlag = 193766400;
    LogoTextDesignInfo info = new LogoTextDesignInfo(defaultFlag);
    // Skin mode 1 gives radius 127 and an 80 by 80 size. Any other mode gives radius 0, width 0
    // and height 72.
    info.setRadius(skinMode == 1 ? 127 : 0);
    info.setWidth(skinMode == 1 ? 80 : 0);
    info.setHeight(skinMode == 1 ? 80 : 72);
    settings.setHomeSkin(info);

    defaultFlag = 2490468;
    LogoStrokeDesignInfo colorInfo = new LogoStrokeDesignInfo(defaultFlag);
    colorInfo.setRadius(homeSkinChoice == 1 ? 30 : 127);
    colorInfo.setUsingLine(homeSkinChoice == 2);
    settings.setColorScheme(colorInfo);

    defaultFlag = 1638446;
    FavoritesDesignInfo favInfo = new FavoritesDesignInfo(defaultFlag);
    // Choice 1 gives width 64, height 42 and radius 30. Every other choice, 2 included, gets 46, 0
    // and 127. Choice 2 only adds the line, highlight and icon-disabled switches.
    favInfo.setWidth(homeSkinChoice == 1 ? 64 : 46);
    favInfo.setHeight(homeSkinChoice == 1 ? 42 : 0);
    favInfo.setRadius(homeSkinChoice == 1 ? 30 : 127);
    favInfo.setHighlighted(homeSkinChoice == 2);
    favInfo.setIconDisabled(homeSkinChoice == 2);
    settings.setLayoutSettings(favInfo);

    defaultFlag = 0;
    LogoDesignInfo logoInfo = new LogoDesignInfo(defaultFlag);
    logoInfo.setSearchPartHidden(prefs.getBoolean("hidesearchpart", false));
    settings.setSearchPart(logoInfo);

    Logger2.log("migrate done, %s, %s, %s, %s", info, colorInfo, favInfo, logoInfo);
  }
}
