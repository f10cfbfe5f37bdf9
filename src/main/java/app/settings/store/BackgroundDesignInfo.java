/*
 * Packs the background design settings into one int: bits 0–6 hold an opacity from 0 to 127, bit 7
 * a blur switch and bit 8 a search-part-hidden switch. Each getter shifts and masks its own field
 * out of flag, and each setter rewrites only its own bits, so the setters can be called in any
 * order.
 */
package app.settings.store;

public class BackgroundDesignInfo {
    public int flag;

    public BackgroundDesignInfo(int flag) {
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
        ||||||||||||--------- 0000 0000 0000 0000 0000 0000 1000 0000 (80)
        |||||||||||---------- 0000 0000 0000 0000 0000 0001 0000 0000 (100)

    */
    public int getOpacity() {
        // Example: flag 0x1C5 gives opacity 0x45 (69). Bits 7 and 8 are also set, so isBlurred and
        // isSearchPartHidden both return true.
        return flag & 0x7f;
    }

    public void setOpacity(int value) {
        if (value > 0x7f) {
            throw new IllegalArgumentException("value can not greater than 0x7f");
        }
        // Clearing the low seven bits first keeps the old opacity from merging with the new one;
        // e.g. 0x1C5 with value 10 becomes 0x18A.
        flag &= ~0x7f;
        flag |= value;
    }

    public boolean isBlurred() {
        return ((flag >> 7) & 1) == 1;
    }

    public void setBlurred(boolean isBlurred) {
        flag = isBlurred ? flag | 0x80 : flag & ~(0x80);
    }

    public boolean isSearchPartHidden() {
        return ((flag >> 8) & 1) == 1;
    }

    public void setSearchPartHidden(boolean searchPartHidden) {
        flag = searchPartHidden ? flag | 0x100 : flag & ~(0x100);
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    @Override
    public String toString() {
        return "BackgroundDesignInfo{" +
                "flag=" + Integer.toHexString(flag) +
                '}';
    }
}
