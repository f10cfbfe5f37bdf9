/*
 * Stores a favorites item's look in one int: width in bits 0–6, height in bits 7–13, radius in
 * bits 14–20, an icon-disabled bit at 21 and a highlighted bit at 22. Getters shift the field down
 * and mask it with 0x7f or 1. Setters clear the field's mask and OR in the shifted value, so the
 * other fields keep their bits.
 */
package app.settings.store;

public class FavoritesDesignInfo {
    public int flag;

    public FavoritesDesignInfo(int flag) {
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }

    // flags
    /*
          11111111111111
          ||||||||||||||
          |||||||||||||-------- 0000 0000 0000 0000 0000 0000 0111 1111 (7f)
          ||||||||||||--------- 0000 0000 0000 0000 0011 1111 1000 0000 (3f80)
          |||||||||||---------- 0000 0000 0001 1111 1100 0000 0000 0000 (1fc000)
          ||||||||||----------- 0000 0000 0010 0000 0000 0000 0000 0000 (200000)
          |||||||||------------ 0000 0000 0100 0000 0000 0000 0000 0000 (400000)
    */

    public int getWidth() {
        return flag & 0x7f;
    }

    public void setWidth(int value) {
        if (value > 0x7f) {
            throw new IllegalArgumentException("value can not greater than 0x7f");
        }
        flag &= ~0x7f;
        flag |= value;
    }

    public int getHeight() {
        // Example: width 48, height 48 and radius 8 pack to 0x30 | 0x1800 | 0x20000 = 0x21830.
        // Shifting that right by 7 and masking with 0x7f gives back 48.
        return (flag >> 7) & 0x7f;
    }

    public void setHeight(int value) {
        if (value > 0x7f) {
            throw new IllegalArgumentException("value can not greater than 0x7f");
        }

        // 0x3f80 is 0x7f shifted left by 7, so this clears exactly the height bits before the new
        // value is ORed in.
        flag &= ~0x3f80;
        flag |= value << 7;
    }

    public int getRadius() {
        return (flag >> 14) & 0x7f;
    }

    public void setRadius(int value) {
        if (value > 0x7f) {
            throw new IllegalArgumentException("value can not greater than 0x7f");
        }

        // 0x1fc000 is 0x7f shifted left by 14, which covers the radius field.
        flag &= ~0x1fc000;
        flag |= value << 14;
    }

    public boolean isIconDisabled() {
        return ((flag >> 21) & 1) == 1;
    }

    public boolean isHighlighted() {
        return ((flag >> 22) & 1) == 1;
    }

    public void setIconDisabled(boolean disabled) {
        flag = disabled ? flag | 0x200000 : flag & ~(0x200000);
    }

    public void setHighlighted(boolean highlighted) {
        flag = highlighted ? flag | 0x400000 : flag & ~(0x400000);
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    @Override
    public String toString() {
        // Reports the decoded width, height, radius and icon-disabled bit along with the raw flag
        // in hex; the highlighted bit shows only through that hex value.
        return "FavoritesDesignInfo{" +
                "width=" + getWidth() +
                ", height=" + getHeight() +
                ", radius=" + getRadius() +
                ", isIconDisabled=" + isIconDisabled() +
                ", flag=0x" + Integer.toHexString(flag) +
                '}';
    }
}
