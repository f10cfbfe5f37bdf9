/*
 * Checks the barcode encoder under Robolectric: a QR matrix turns into a bitmap of the requested
 * width whose pixels follow the matrix, and text that can't be an EAN-13 code fails as
 * WriterException.
 */
package app.barcode;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BarcodeEncoderTest {

    @Test
    public void qrCodeBitmapFollowsTheMatrix() throws WriterException {
        BarcodeEncoder encoder = new BarcodeEncoder();
        BitMatrix matrix = encoder.encode("https://example.org/", BarcodeFormat.QR_CODE, 120, 120, null);
        Bitmap bitmap = encoder.toBitmap(matrix);
        assertEquals(120, bitmap.getWidth());
        // Samples every seventh pixel both ways, 18 positions from 0 to 119, where set modules
        // must be opaque black and unset ones opaque white.
        for (int y = 0; y < 120; y += 7) {
            for (int x = 0; x < 120; x += 7) {
                assertEquals(matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF, bitmap.getPixel(x, y));
            }
        }
    }

    @Test(expected = WriterException.class)
    public void otherFailuresComeAsWriterException() throws WriterException {
        // Non-digit text can't be an EAN-13 code; the failure must come out as WriterException and
        // not as another exception type.
        new BarcodeEncoder().encode("not digits", BarcodeFormat.EAN_13, 100, 50, null);
    }
}
