/*
 * Version 5 step that rescales stored size values of three design records so that 127 becomes 100,
 * writes each changed record back, and then sets bits 1 and 4 of the shared ToolbarFlags. A record
 * whose flag still equals the value HomeSkinUpgrade builds it with is skipped.
 */
package app.settings.upgrade;

import app.settings.store.FavoritesDesignInfo;
import app.settings.store.LogoStrokeDesignInfo;
import app.settings.store.LogoTextDesignInfo;
import app.settings2.SettingsStore2;
import app.settings2.ToolbarFlags;

public class ColorScaleUpgrade implements Upgrade {
  private final SettingsStore2 settings;

  public ColorScaleUpgrade(SettingsStore2 settings) {
    this.settings = settings;
  }

  @Override
  public int getVersion() {
    return 5;
  }

  @Override
  public void run() {
    LogoTextDesignInfo info = settings.getHomeSkin();
    if (info.getFlag() != 193766400) {
      // The float division is followed by a truncating cast, so 127 gives 100, 64 gives 50 (from
      // 50.39) and 30 gives 23 (from 23.62).
      info.setRadius((int) (((float) info.getRadius()) / 127f * 100));
      settings.setHomeSkin(info);
    }

    LogoStrokeDesignInfo colorInfo = settings.getColorScheme();
    if (colorInfo.getFlag() != 2490468) {
      colorInfo.setRadius((int) (((float) colorInfo.getRadius()) / 127f * 100));
      colorInfo.setOpacity((int) (((float) colorInfo.getOpacity()) / 127f * 100));
      colorInfo.setStrokeOpacity((int) (((float) colorInfo.getStrokeOpacity()) / 127f * 100));
      settings.setColorScheme(colorInfo);
    }

    FavoritesDesignInfo favInfo = settings.getLayoutSettings();
    if (favInfo.getFlag() != 1638446) {
      favInfo.setRadius((int) (((float) favInfo.getRadius()) / 127f * 100));
      settings.setLayoutSettings(favInfo);
    }

    ToolbarFlags.getInstance().setFlag1(true).setFlag4(true);
  }
}
