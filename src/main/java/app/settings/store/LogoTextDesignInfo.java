/*
 * Holds a logo text style in one int: width in bits 0–6, height in bits 7–13, radius in bits
 * 14–20, font size in bits 21–26 (0 to 63), bold at bit 27 and italic at bit 28. Numeric setters
 * throw IllegalArgumentException for values above the field maximum. Otherwise they clear the
 * field and OR the shifted value in, so the other fields keep their bits.
 */
package app.settings.store;

public class LogoTextDesignInfo {
    public int flag;

    public LogoTextDesignInfo(int flag) {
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
          ||||||||||----------- 0000 0111 1110 0000 0000 0000 0000 0000 (7e00000)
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
        return (flag >> 7) & 0x7f;
    }

    public void setHeight(int value) {
        if (value > 0x7f) {
            throw new IllegalArgumentException("value can not greater than 0x7f");
        }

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

        flag &= ~0x1fc000;
        flag |= value << 14;
    }

    public int getFontSize() {
        // The font size field is six bits wide, hence the 0x3f mask. For example, size 20 is
        // stored as 20 << 21 = 0x2800000, and (0x2800000 >> 21) & 0x3f returns 20.
        return (flag >> 21) & 0x3f;
    }

    public void setFontSize(int value) {
        if (value > 0x3f) {
            throw new IllegalArgumentException("value can not greater than 0x3f");
        }

        // 1111 1000 0001 1111 1111 1111 1111 1111
        flag &= 0xf81fffff;
        flag |= value << 21;
    }

    public boolean isBold() {
        return ((flag >> 27) & 1) == 1;
    }

    public boolean isItalic() {
        return ((flag >> 28) & 1) == 1;
    }

    public void setBold(boolean highlighted) {
        // Sets or clears bit 27, the bit that isBold reads.
        flag = highlighted ? flag | 0x8000000 : flag & ~(0x8000000);
    }

    public void setItalic(boolean italic) {
        // Bit 28 sits just above bold and outside every numeric field.
        flag = italic ? flag | 0x10000000 : flag & ~(0x10000000);
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    @Override
    public String toString() {
        return "LogoDesignInfo{" +
                "width=" + getWidth() +
                ", height=" + getHeight() +
                ", radius=" + getRadius() +
                ", fontSize=" + getFontSize() +
                ", isBold=" + isBold() +
                ", isItalic=" + isItalic() +
                ", flag=0x" + Integer.toHexString(flag) +
                '}';
    }
}
