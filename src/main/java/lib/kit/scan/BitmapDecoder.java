/*
 * Copies a bitmap's pixels into an int array and decodes it through a new ScanDecoderFactory.
 */
package lib.kit.scan;

import android.graphics.Bitmap;

import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;

/**
 * Reads the code in a picture, such as a gallery image.
 */
public final class BitmapDecoder {
    private BitmapDecoder() {
    }

    /** The code's text, or "" when the picture holds none (the scanner maps it in an Rx chain). */
    public static String decode(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        // One int per pixel, read row by row with the bitmap's width as the stride.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // 0xffff names every format ZXing reads.
        Result result = new ScanDecoderFactory(0xffff).decode(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels));
        // A null bitmap and a picture with no code both give "", so callers cannot tell the two
        // apart.
        return result == null ? "" : result.getText();
    }
}
