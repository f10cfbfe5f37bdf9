/*
 * Version 9 step that builds a toolbar FlagBits from seven old boolean preferences and stores it
 * with setToolbarSettings.
 */
package app.settings.upgrade;

import app.settings2.FlagBits;
import app.settings2.PrefStore;
import app.settings2.SettingsStore2;

public class ToolbarPrefsUpgrade implements Upgrade {
  private final PrefStore prefs;
  private final SettingsStore2 settings;

  public ToolbarPrefsUpgrade(PrefStore prefs, SettingsStore2 settings) {
    this.prefs = prefs;
    this.settings = settings;
  }

  @Override
  public int getVersion() {
    return 9;
  }

  @Override
  public void run() {
    // Each lookup falls back to a bit read from this starting value of 226, so a missing key keeps
    // that built-in bit instead of clearing it.
    FlagBits bits = new FlagBits(226);

    bits.setFlag1(prefs.getBoolean("hidestatus", bits.isFlag4()));
    bits.setFlag2(prefs.getBoolean("colormode", bits.isFlag2()));
    bits.setFlag4(prefs.getBoolean("autovideobtn", bits.isFlag4()));
    bits.setFlag8(prefs.getBoolean("volume", bits.isFlag8()));
    bits.setFlag16(prefs.getBoolean("pulltorefresh", bits.isFlag16()));
    bits.setFlag32(prefs.getBoolean("backforwardgesture", bits.isFlag32()));
    bits.setFlag64(prefs.getBoolean("builtin", bits.isFlag64()));

    settings.setToolbarSettings(bits);
  }
}
