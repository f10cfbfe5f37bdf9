package app.ui.color;

/**
 * The colour a site's letter avatar gets: one of a fixed palette, always the same for a URL.
 */
public class AvatarColors {
    public static final int[] PALETTE = {0xFFE57373, 0xFFF06292, 0xFFBA68C8, 0xFF7986CB, 0xFF4FC3F7, 0xFF4DB6AC,
            0xFF81C784, 0xFFFFB74D, 0xFFA1887F, 0xFF90A4AE};

    public static int pickColor(String url) {
        return PALETTE[Math.floorMod(url == null ? 0 : url.hashCode(), PALETTE.length)];
    }
}
