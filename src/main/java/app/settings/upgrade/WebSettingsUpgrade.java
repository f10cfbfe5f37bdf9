/*
 * Version 3 step that rebuilds the web settings flags from old boolean preference keys, one key
 * per bit, and replaces the stored flags with the result. Each missing key takes its bit from a
 * built-in default value. The result is logged in binary.
 */
package app.settings.upgrade;

import app.settings2.PrefStore;
import app.settings2.SettingsStore2;
import app.settings2.WebSettingsFlags;

import app.log.Logger2;

public class WebSettingsUpgrade implements Upgrade {
  private final PrefStore prefs;
  private final SettingsStore2 settings;

  public WebSettingsUpgrade(PrefStore prefs, SettingsStore2 settings) {
    this.prefs = prefs;
    this.settings = settings;
  }

  @Override
  public int getVersion() {
    return 3;
  }

  @Override
  public void run() {
    // Starting from 0 means that any bit no line below sets stays clear, both mode bit pairs
    // included, so getMode and getModeB read 1 afterwards.
    WebSettingsFlags targetFlags = new WebSettingsFlags(0);

    // default value
    WebSettingsFlags defaultFlags = new WebSettingsFlags(71329437);

    targetFlags.setFlag1(prefs.getBoolean("adblockplus", defaultFlags.isFlag1()));
    targetFlags.setFlag2(prefs.getBoolean("locationaccess", defaultFlags.isFlag2()));
    targetFlags.setFlag4(prefs.getBoolean("passwords", defaultFlags.isFlag4()));
    targetFlags.setFlag8(prefs.getBoolean("java", defaultFlags.isFlag8()));

    // The key holds the opposite of bit 16, so a stored true for blockimages clears the bit. With
    // no stored value the double negation keeps the default bit. The ignoresecondarysslerror key
    // below works the same way for bit 1024.
    targetFlags.setFlag16(!prefs.getBoolean("blockimages", !defaultFlags.isFlag16()));
    targetFlags.setFlag32(prefs.getBoolean("imageswitch", defaultFlags.isFlag32()));
    targetFlags.setFlag64(prefs.getBoolean("incognitoMode", defaultFlags.isFlag64()));
    targetFlags.setFlag128(prefs.getBoolean("donottrack", defaultFlags.isFlag128()));
    targetFlags.setFlag256(prefs.getBoolean("datasaving", defaultFlags.isFlag256()));
    targetFlags.setFlag512(prefs.getBoolean("smartback", defaultFlags.isFlag512()));
    targetFlags.setFlag1024(!prefs.getBoolean("ignoresecondarysslerror", !defaultFlags.isFlag1024()));

    targetFlags.setFlag2048(prefs.getBoolean("requestdesktopsite", defaultFlags.isFlag2048()));
    targetFlags.setFlag4096(prefs.getBoolean("webpagedebug", defaultFlags.isFlag4096()));
    // Bit 8192 is set whatever the preferences hold.
    targetFlags.setFlag8192(true);
    // The stored key is the opposite of bit 16384, so the default is inverted as for the keys
    // above: with no stored value the bit keeps its default.
    targetFlags.setFlag16384(!prefs.getBoolean("3rdcookies", !defaultFlags.isFlag16384()));
    targetFlags.setFlag32768(prefs.getBoolean("blockpopup", defaultFlags.isFlag32768()));

    settings.setWebSettingsFlags(targetFlags);

    Logger2.log("upgrade web settings flag done, result: %s", Long.toBinaryString(targetFlags.getBits()));
  }
}
