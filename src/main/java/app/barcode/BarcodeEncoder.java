/*
 * Turns text into a barcode image. encode asks ZXing's multi-format writer for a BitMatrix,
 * toBitmap paints that matrix into an ARGB_8888 Bitmap at one pixel per module, and encodeToBitmap
 * chains the two.
 */
package app.barcode;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;

import java.util.Map;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

public class BarcodeEncoder
{

    public Bitmap toBitmap(BitMatrix matrix)
    {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++)
        {
            int offset = y * width;
            // Pixels are stored row by row at index y * width + x; with width 3, the module at x
            // 1, y 2 lands at index 7, which matches the stride passed to setPixels.
            for (int x = 0; x < width; x++) { pixels[offset + x] = matrix.get(x, y) ? -16777216 : -1; }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) throws WriterException
    {
        // Any failure other than WriterException is wrapped in one, so callers handle a single
        // checked exception type.
        try { return new MultiFormatWriter().encode(contents, format, width, height, hints); }
        catch (WriterException e) { throw e; }
        catch (Exception e) { throw new WriterException(e); }
    }

    public Bitmap encodeToBitmap(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) throws WriterException
    {
        return toBitmap(encode(contents, format, width, height, hints));
    }
}
