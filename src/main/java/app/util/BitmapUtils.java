/*
 * Decodes an image file scaled down by a power of two so that it still covers the requested size,
 * after first reading only its bounds.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapUtils {

    private BitmapUtils() {
    }

    /** The largest power of two that keeps the image at least the required size. */
    public static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        // Doubling stops before either side would fall below its target. For example, 4000x3000
        // with a target of 1000x700 gives 4 (1000x750), because 8 would give 500 wide. Zero or
        // negative targets keep 1.
        while (reqWidth > 0 && reqHeight > 0
                && width / (sampleSize * 2) >= reqWidth && height / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /** The image file decoded at a size no smaller than needed; null when it can't be read. */
    public static Bitmap decodeSampled(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
