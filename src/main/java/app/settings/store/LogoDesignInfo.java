/*
 * Keeps logo design settings in one int: bit 0 is a blur switch, bit 1 hides the search part, and
 * bits 2–8 hold a background opacity from 0 to 127. The two switches have setters; the opacity
 * changes only when the whole value is replaced through setFlag or the public field.
 */
package app.settings.store;

public class LogoDesignInfo {
    public int flag;

    public LogoDesignInfo(int flag) {
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }

    // flags
    /*
        11111111111111
        ||||||||||||||
        |||||||||||||-------- 0000 0000 0000 0000 0000 0000 0000 0001 (1)
        ||||||||||||--------- 0000 0000 0000 0000 0000 0000 0000 0010 (2)
        |||||||||||---------- 0000 0000 0000 0000 0000 0001 1111 1100 (1fc)
    */

    public boolean isBlur() {
        return (flag & 1) == 1;
    }

    public void setBlur(boolean isDarker) {
        // The argument sets or clears bit 0, the same bit that isBlur reads.
        flag = isDarker ? flag | 1 : flag & ~(1);
    }

    public boolean isSearchPartHidden() {
        return ((flag >> 1) & 1) == 1;
    }

    public void setSearchPartHidden(boolean hidden) {
        flag = hidden ? flag | 0x2 : flag & ~(0x2);
    }

    public int getBackgroundOpacity() {
        // Example: flag 0x1FE has bit 0 clear and bit 1 set, and 0x1FE >> 2 = 0x7F, so the opacity
        // reads 127.
        return (flag >> 2) & 0x7f;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    @Override
    public String toString() {
        return "LogoDesignInfo{" +
                "blur=" + isBlur() +
                ", isSearchPartHidden=" + isSearchPartHidden() +
                ", backgroundOpacity=" +  getBackgroundOpacity() +
                ", flag=0x" + Integer.toHexString(flag) +
                '}';
    }
}
