/*
 * Toolbar bit set built on Bitmask. One object is shared through getInstance, and the setters
 * return the object so calls can be chained, as the upgrade steps do with
 * setFlag1(true).setFlag4(true).
 */
package app.settings2;

public class ToolbarFlags extends Bitmask {

  /**
   * Created with no bits set on the first getInstance call. Because it is public, it can also be
   * assigned directly.
   */
  public static ToolbarFlags instance;

  public ToolbarFlags(int bits) {
    super(bits);
  }

  public static ToolbarFlags getInstance() {
    if (instance == null) {
      instance = new ToolbarFlags(0);
    }

    return instance;
  }

  public boolean isFlag32() {
    return hasBits(32);
  }

  public ToolbarFlags setFlag32(boolean flag32) {
    updateFlag(32, flag32);

    return this;
  }

  /**
   * Covers bits 1, 4, 8, 16, 32 and 64, but leaves bit 128, which setChanged uses, as it was.
   */
  public ToolbarFlags setAllFlags(boolean b) {
    setFlag1(b);
    setFlag4(b);
    setFlag8(b);
    setFlag16(b);
    setFlag32(b);
    setFlag64(b);

    return this;
  }

  public boolean isFlag8() {
    return hasBits(8);
  }

  public ToolbarFlags setFlag8(boolean flag8) {
    updateFlag(8, flag8);

    return this;
  }

  public boolean isFlag64() {
    return hasBits(64);
  }

  public ToolbarFlags setFlag64(boolean flag64) {
    updateFlag(64, flag64);

    return this;
  }

  public boolean isFlag16() {
    return hasBits(16);
  }

  public ToolbarFlags setFlag16(boolean flag16) {
    updateFlag(16, flag16);

    return this;
  }

  public boolean isFlag4() {
    return hasBits(4);
  }

  public ToolbarFlags setFlag4(boolean flag4) {
    updateFlag(4, flag4);

    return this;
  }

  public boolean isFlag1() {
    return hasBits(1);
  }

  public ToolbarFlags setFlag1(boolean flag1) {
    updateFlag(1, flag1);

    return this;
  }

  public boolean isFlag128() {
    return hasBits(128);
  }

  public ToolbarFlags setFlag128(boolean flag128) {
    updateFlag(128, flag128);

    return this;
  }

  /** Marks the settings as changed, for the browser to apply them again. */
  public ToolbarFlags setChanged(boolean changed) {
    return setFlag128(changed);
  }

  /** Marks the home page's favorites as changed. */
  public ToolbarFlags setFavoritesChanged(boolean changed) {
    // As a result, the setFlag1(true) calls in ColorScaleUpgrade and FlagsUpgrade also raise this
    // favorites mark.
    return setFlag1(changed);
  }
}
