/*
 * Web settings stored as bits of a Bitmask, with one getter and setter per bit, two three-state
 * modes packed into bit pairs, and a plain enabled field kept outside the bits. A second layer of
 * named accessors maps screen settings onto these bits. Several names share one bit, so changing
 * one changes the others. isEffective combines bit 32, bit 16 and the enabled field into the
 * image-loading answer.
 */
package app.settings2;

public class WebSettingsFlags extends Bitmask {

  /**
   * Not part of the bits, so it starts false and changes only through setEnabled or direct
   * assignment. isEffective reads it through isEnabled.
   */
  public boolean enabled;

  /**
   * The bits given here are the whole initial state. WebSettingsUpgrade passes 0 for a clean set
   * and a fixed value to read defaults from.
   */
  public WebSettingsFlags(int bits) {
    super(bits);
  }

  public boolean isFlag4() {
    return hasBits(4);
  }

  public void setFlag4(boolean flag4) {
    updateFlag(4, flag4);
  }

  public boolean isFlag65536() {
    return hasBits(65536);
  }

  public void setFlag65536(boolean flag65536) {
    updateFlag(65536, flag65536);
  }

  public boolean isFlag16384() {
    return hasBits(16384);
  }

  public void setFlag16384(boolean flag16384) {
    updateFlag(16384, flag16384);
  }

  public boolean isFlag4096() {
    return hasBits(4096);
  }

  public void setFlag4096(boolean flag4096) {
    updateFlag(4096, flag4096);
  }

  public int getMode() {
    // 262144 set -> 3, else 131072 set -> 2, otherwise 1
    int mode = 1;

    if (hasBits(262144)) {
      mode = 3;
    } else if (hasBits(131072)) {
      mode = 2;
    }

    return mode;
  }

  public void setMode(int mode) {
    // modes 0 to 2 clear bit 262144, mode 3 sets it; other values change nothing
    switch (mode) {
      case 0:
      case 1:
      case 2:
        // Mode 2 sets bit 131072 while 0 and 1 clear it, so after setMode(0) getMode returns 1,
        // not 0.
        boolean flag_131073 = (mode == 2);
        updateFlag(131072, flag_131073);
        updateFlag(262144, false);
        break;
      case 3:
        updateFlag(131072, false);
        updateFlag(262144, true);
        break;
    }
    // the two mode bits are never set together
  }

  public boolean isFlag128() {
    return hasBits(128);
  }

  public void setFlag128(boolean flag128) {
    updateFlag(128, flag128);
  }

  public boolean isFlag524288() {
    return hasBits(524288);
  }

  public void setFlag524288(boolean flag524288) {
    updateFlag(524288, flag524288);
  }

  public boolean isFlag1024() {
    return hasBits(1024);
  }

  public void setFlag1024(boolean flag1024) {
    updateFlag(1024, flag1024);
  }

  public boolean isFlag2048() {
    return hasBits(2048);
  }

  public void setFlag2048(boolean flag2048) {
    updateFlag(2048, flag2048);
  }

  public boolean isFlag512() {
    return hasBits(512);
  }

  public void setFlag512(boolean flag512) {
    updateFlag(512, flag512);
  }

  public boolean isFlag16() {
    return hasBits(16);
  }

  public void setFlag16(boolean flag16) {
    updateFlag(16, flag16);
  }

  public boolean isFlag32() {
    return hasBits(32);
  }

  public void setFlag32(boolean flag32) {
    updateFlag(32, flag32);
  }

  public boolean isFlag64() {
    return hasBits(64);
  }

  public void setFlag64(boolean flag64) {
    updateFlag(64, flag64);
  }

  public boolean isFlag8() {
    return hasBits(8);
  }

  public void setFlag8(boolean flag8) {
    updateFlag(8, flag8);
  }

  public boolean isFlag1() {
    return hasBits(1);
  }

  public void setFlag1(boolean flag1) {
    updateFlag(1, flag1);
  }

  public boolean isFlag2() {
    return hasBits(2);
  }

  public void setFlag2(boolean flag2) {
    updateFlag(2, flag2);
  }

  public boolean isFlag32768() {
    return hasBits(32768);
  }

  public void setFlag32768(boolean flag32768) {
    updateFlag(32768, flag32768);
  }

  public boolean isFlag8388608() {
    return hasBits(8388608);
  }

  public void setFlag8388608(boolean flag8388608) {
    updateFlag(8388608, flag8388608);
  }

  public boolean isFlag16777216() {
    return hasBits(16777216);
  }

  public void setFlag16777216(boolean flag16777216) {
    updateFlag(16777216, flag16777216);
  }

  public boolean isFlag4194304() {
    return hasBits(4194304);
  }

  public void setFlag4194304(boolean flag4194304) {
    updateFlag(4194304, flag4194304);
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isEffective() {
    // With bit 32 set the answer is the enabled field, and with bit 32 clear it is bit 16. For
    // example, bits 16 and 32 set with enabled false give false, and bit 16 alone gives true.
    return (isFlag32() && isEnabled() || (!isFlag32() && isFlag16()));
  }

  public int getModeB() {
    // 67108864 set -> 3, else 33554432 set -> 2, otherwise 1
    int mode = 1;
    if (hasBits(67108864)) {
      mode = 3;
    } else if (hasBits(33554432)) {
      mode = 2;
    }
    return mode;
  }

  public void setModeB(int mode) {
    // modes 0 to 2 clear bit 67108864, mode 3 sets it; other values change nothing
    switch (mode) {
      case 0:
      case 1:
      case 2:
        // Same layout as setMode, on bits 33554432 and 67108864. WebFlagUpgrade calls setModeB(3),
        // after which getModeB returns 3.
        boolean flag_33554433 = (mode == 2);
        updateFlag(33554432, flag_33554433);
        updateFlag(67108864, false);
        break;
      case 3:
        updateFlag(33554432, false);
        updateFlag(67108864, true);
        break;
    }
    // the two mode bits are never set together
  }

  public boolean isFlag8192() {
    return hasBits(8192);
  }

  public void setFlag8192(boolean isFlag8192Set) {
    updateFlag(8192, isFlag8192Set);
  }

  public boolean isFlag1048576() {
    return hasBits(1048576);
  }

  public void setFlag1048576(boolean flag1048576) {
    updateFlag(1048576, flag1048576);
  }

  public boolean isFlag2097152() {
    return hasBits(2097152);
  }

  public void setFlag2097152(boolean flag2097152) {
    updateFlag(2097152, flag2097152);
  }

  public boolean isFlag256() {
    return hasBits(256);
  }

  public void setFlag256(boolean flag256) {
    updateFlag(256, flag256);
  }

  // Named accessors, each on the bit its setting's other readers use: 1 ad blocking, 2 location,
  // 4 passwords, 8 JavaScript, 16 images, 32 image switch, 64 private browsing, 128 do-not-track,
  // 256 data saving, 2048 desktop site, 4096 page debugging, 8192 cookies, 16384 third-party
  // cookies, 32768 pop-up blocking, mode bits for the word-list level, 8388608 feature, 16777216
  // option; the settings screens' own switches take the free bits.

  public boolean isGeolocationEnabled() { return isFlag2(); }
  /**
   * Same bit 2 as isGeolocationEnabled, which WebSettingsUpgrade fills from the locationaccess
   * key.
   */
  public boolean isLocationEnabled() { return isFlag2(); }
  public boolean isSavePasswordEnabled() { return isFlag4(); }
  public boolean isJavaScriptEnabled() { return isFlag8(); }
  /**
   * Inverted: setNoJs(true) clears bit 8, so isJavaScriptEnabled then returns false.
   */
  public void setNoJs(boolean noJs) { setFlag8(!noJs); }
  /**
   * Goes through isEffective, so with bit 32 set it follows the enabled field rather than bit 16.
   * isImagesOn reads bit 16 alone.
   */
  public boolean isLoadImagesEnabled() { return isEffective(); }
  public void setNoImage(boolean noImage) { setFlag16(!noImage); }
  public boolean isImagesOn() { return isFlag16(); }
  public boolean isImagesAutomatic() { return isFlag32(); }
  public boolean isNoHistory() { return isFlag64(); }
  public void setNoHistory(boolean noHistory) { setFlag64(noHistory); }
  /**
   * Shares bit 64 with isNoHistory and hasTabFlag8, so setNoHistory(true) also makes this true.
   */
  public boolean isMatchEnabled() { return isFlag64(); }
  /**
   * hasTabFlag1 and hasTabFlag4 both read bit 128 and can never differ, while hasTabFlag2 reads
   * bit 256.
   */
  public boolean hasTabFlag1() { return isFlag128(); }
  public boolean hasTabFlag2() { return isFlag256(); }
  public boolean hasTabFlag4() { return isFlag128(); }
  public boolean hasTabFlag8() { return isFlag64(); }
  public boolean isDesktopMode() { return isFlag2048(); }
  /**
   * Shares bit 2048 with isDesktopMode.
   */
  public boolean isFilterEnabled() { return isFlag2048(); }
  public boolean isWebDebuggingEnabled() { return isFlag4096(); }
  public boolean isCookiesEnabled() { return isFlag8192(); }
  public boolean isThirdPartyCookiesEnabled() { return isFlag16384(); }
  /**
   * Inverted: a set bit 32768 means pop-ups are blocked, so setPopupEnabled(true) clears it.
   * isToggleCustomized reads the raw bit and so always returns the opposite of isPopupEnabled.
   */
  public boolean isPopupEnabled() { return !isFlag32768(); }
  public void setPopupEnabled(boolean enabled) { setFlag32768(!enabled); }
  public boolean isMultipleWindowsEnabled() { return !isFlag32768(); }
  public boolean isToggleCustomized() { return isFlag32768(); }
  public int getSecondaryMode() { return getMode(); }
  /**
   * Font size reuses the first three-state mode, as getSecondaryMode does. It reads 1 to 3, and
   * setFontSize accepts 0 to 3, with 0 reading back as 1 and other levels ignored.
   */
  public int getFontSize() { return getMode(); }
  public void setFontSize(int level) { setMode(level); }
  public boolean isFeatureEnabled() { return isFlag8388608(); }
  public void setFeature(boolean enabled) { setFlag8388608(enabled); }
  public boolean isOptionEnabled() { return isFlag16777216(); }
  public boolean isHideBottomBar() { return isFlag65536(); }
  public void setHideBottomBar(boolean hide) { setFlag65536(hide); }
  public boolean isHardwareAccelerate() { return isFlag524288(); }
  public void setHardwareAccelerate(boolean on) { setFlag524288(on); }
  public void setDisableQuic(boolean disable) { setFlag1048576(disable); }
  public boolean isSafeBrowsingDisabled() { return isFlag2097152(); }
  public boolean isLinkInterceptEnabled() { return isFlag4194304(); }
  /** The images screen's mode: on is bit 16, off clears it, the automatic mode is bit 32. */
  public boolean isFilterOn() { return isImagesOn(); }
  /**
   * The filter accessors reuse the image bits: setFilterOn changes bit 16 and setFilterStrict
   * changes bit 32, and isEffective reads both.
   */
  public void setFilterOn(boolean on) { setFlag16(on); }
  public boolean isLevelEnabled() { return isFilterOn(); }
  public boolean isFilterStrict() { return isImagesAutomatic(); }
  public void setFilterStrict(boolean strict) { setFlag32(strict); }
  public boolean isLevelAuto() { return isFilterStrict(); }
  /**
   * Bits 29 and 30 (536870912 and 1073741824) lie above every numbered flag here. Bit 29 is
   * reading mode, and bit 30 disables tap-to-turn.
   */
  public boolean isReadingMode() { return hasBits(1 << 29); }
  public void setReadingMode(boolean on) { updateFlag(1 << 29, on); }
  public boolean isReadingEnabled() { return isReadingMode(); }
  public boolean isTapToTurnDisabled() { return hasBits(1 << 30); }
  public void setTapToTurnDisabled(boolean disabled) { updateFlag(1 << 30, disabled); }
  /**
   * Both methods read and write bit 1, the same bit WebSettingsUpgrade fills from the adblockplus
   * key.
   */
  public boolean isCustomEnabled() { return isFlag1(); }
  public void setAutoEnabled(boolean enabled) { setFlag1(enabled); }
  /**
   * The rule and spoof states are one bit, 512, which WebSettingsUpgrade fills from the smartback
   * key.
   */
  public boolean isRuleEnabled() { return isSpoofEnabled(); }
  public boolean isSpoofEnabled() { return isFlag512(); }
  public void setSpoofEnabled(boolean enabled) { setFlag512(enabled); }
  /** Page darkening needs WebView's algorithmic darkening, there from Android 10. */
  public boolean isSupported() { return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q; }
  /**
   * Depends only on the device's Android version, not on any bit.
   */
  public boolean isReadingSupported() { return isSupported(); }
}
