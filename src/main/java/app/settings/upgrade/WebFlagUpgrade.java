/*
 * Version 8 step that reads the stored web settings flags and sets mode B to 3, which sets bit
 * 67108864 and clears bit 33554432 while keeping every other bit. It then writes the flags back
 * and logs the bits in binary.
 */
package app.settings.upgrade;

import app.settings2.SettingsStore2;
import app.settings2.WebSettingsFlags;

import app.log.Logger2;

public class WebFlagUpgrade implements Upgrade {

  private final SettingsStore2 settings;

  public WebFlagUpgrade(SettingsStore2 settings) {
    this.settings = settings;
  }

  @Override
  public int getVersion() {
    return 8;
  }

  @Override
  public void run() {
    WebSettingsFlags flags = settings.getWebSettingsFlags();

    flags.setModeB(3);
    settings.setWebSettingsFlags(flags);

    Logger2.log("upgrade web settings flag done, result: %s", Long.toBinaryString(flags.getBits()));
  }
}
