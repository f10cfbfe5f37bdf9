/*
 * Packs a logo stroke style into one int: bits 0–6 hold the radius, bits 7–13 an opacity, bits
 * 14–20 a stroke opacity, bits 21–23 a stroke width from 0 to 7, and bit 24 a using-line switch.
 * Each numeric setter rejects values above its field's maximum, clears the field's bits and ORs in
 * the shifted value, so the fields are set independently and in any order.
 */
package app.settings.store;

public class LogoStrokeDesignInfo {
    public int flag;

    public LogoStrokeDesignInfo(int flag) {
        this.flag = flag;
    }

    public int getOpacity() {
        // Reads the same bits 7–13 that setOpacity writes, not the stroke opacity field at bits
        // 14–20.
        return (flag >> 7) & 0x7f;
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
        |||||||||||---------- 0000 0000 1110 0000 0000 0000 0000 0000 (e00000)
        ||||||||||----------- 0000 0001 0000 0000 0000 0000 0000 0000 (1000000) Using line
    */

    public int getRadius() {
        return flag & 0x7f;
    }

    public void setRadius(int opacity) {
        if (opacity > 0x7f) {
            throw new IllegalArgumentException("value can not greater than 0x7f");
        }
        flag &= ~0x7f; // remove all radius bits
        flag |= opacity;
    }

    public int getStrokeOpacity() {
        return (flag >> 14) & 0x7f;
    }

    /**
     * Writes bits 7–13; setStrokeOpacity is the setter for bits 14–20.
     */
    public void setOpacity(int stroke_opacity) {
        if (stroke_opacity > 0x7f) {
            throw new IllegalArgumentException("value can not greater than 0x7f");
        }

        flag &= ~0x3f80; // remove all opacity bits
        flag |= stroke_opacity << 7;
    }

    public int getStrokeWidth() {
        // The width field is only three bits wide, so it is masked with 0x7 instead of 0x7f. For
        // example, width 5 is stored as 5 << 21 = 0xA00000 and reads back as 5.
        return (flag >> 21) & 0x7;
    }

    public void setStrokeWidth(int stroke_width) {
        if (stroke_width > 0x7) {
            throw new IllegalArgumentException("value can not greater than 0x7");
        }

        // 1111 1111 0001 1111 1111 1111 1111 1111
        flag &= 0xff1fffff; // remove all stroke width bits
        flag |= stroke_width << 21;
    }

    public void setStrokeOpacity(int stroke_opacity) {
        if (stroke_opacity > 0x7f) {
            throw new IllegalArgumentException("value can not greater than 0x7f");
        }

        flag &= ~0x1fc000; // remove all stroke opacity bits
        flag |= stroke_opacity << 14;
    }

    public boolean isUsingLine() {
        return ((flag >> 24) & 1) == 1;
    }

    public void setUsingLine(boolean usingLine) {
        // Bit 24 sits above every numeric field, so toggling it leaves the radius, the opacities
        // and the width unchanged.
        flag = usingLine ? flag | 0x1000000 : flag & ~(0x1000000);
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    @Override
    public String toString() {
        return "LogoDesignInfo{" +
                "opacity=" + getOpacity() +
                ", radius=" + getRadius() +
                ", strokeOpacity=" + getStrokeOpacity() +
                ", strokeWidth=" +  getStrokeWidth() +
                ", usingLine=" +  isUsingLine() +
                ", flag=0x" + Integer.toHexString(flag) +
                '}';
    }
}
