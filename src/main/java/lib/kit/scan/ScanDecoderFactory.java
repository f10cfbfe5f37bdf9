/*
 * Holds ZXing decode hints, built once from format flags, and runs each image through a
 * HybridBinarizer and a MultiFormatReader.
 */
package lib.kit.scan;

import app.barcode.BarcodeFormats;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * Decodes the barcode formats its flags name (BarcodeFormats.toFormats) with ZXing.
 */
public class ScanDecoderFactory {
    public final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);

    public ScanDecoderFactory(int formats) {
        hints.put(DecodeHintType.POSSIBLE_FORMATS, BarcodeFormats.toFormats(formats));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    /** The code in the image, or null. */
    public Result decode(LuminanceSource source) {
        // Each call builds its own reader, so calls share only the hint map, which only the
        // constructor writes.
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (Exception e) {
            // Any failure, including finding no code, returns null.
            return null;
        } finally {
            // Resets the reader whether decoding succeeded or threw.
            reader.reset();
        }
    }
}
