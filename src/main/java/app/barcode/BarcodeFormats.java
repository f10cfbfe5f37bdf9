/*
 * Decodes a bit-flag integer into a list of ZXing barcode formats, one bit per format, from 0x1
 * for AZTEC up to 0x10000 for UPC_EAN_EXTENSION.
 */
package app.barcode;

import com.google.zxing.BarcodeFormat;

import java.util.ArrayList;
import java.util.List;

// Helper for converting flags to formats
public class BarcodeFormats
{
    public static List<BarcodeFormat> toFormats(int flags)
    {
        List<BarcodeFormat> list = new ArrayList<>();

        // Zero selects no format and returns an empty, mutable list rather than null.
        if (flags == 0) { return list; }

        // Each bit is tested on its own, so formats combine and the list follows bit order; flags
        // 0x801 gives AZTEC then QR_CODE.
        if ((flags & 0x1) == 0x1) { list.add(BarcodeFormat.AZTEC); }
        if ((flags & 0x2) == 0x2) { list.add(BarcodeFormat.CODABAR); }
        if ((flags & 0x4) == 0x4) { list.add(BarcodeFormat.CODE_39); }
        if ((flags & 0x8) == 0x8) { list.add(BarcodeFormat.CODE_93); }
        if ((flags & 0x10) == 0x10) { list.add(BarcodeFormat.CODE_128); }
        if ((flags & 0x20) == 0x20) { list.add(BarcodeFormat.DATA_MATRIX); }
        if ((flags & 0x40) == 0x40) { list.add(BarcodeFormat.EAN_8); }
        if ((flags & 0x80) == 0x80) { list.add(BarcodeFormat.EAN_13); }
        if ((flags & 0x100) == 0x100) { list.add(BarcodeFormat.ITF); }
        if ((flags & 0x200) == 0x200) { list.add(BarcodeFormat.MAXICODE); }
        if ((flags & 0x400) == 0x400) { list.add(BarcodeFormat.PDF_417); }
        if ((flags & 0x800) == 0x800) { list.add(BarcodeFormat.QR_CODE); }
        if ((flags & 0x1000) == 0x1000) { list.add(BarcodeFormat.RSS_14); }
        if ((flags & 0x2000) == 0x2000) { list.add(BarcodeFormat.RSS_EXPANDED); }
        if ((flags & 0x4000) == 0x4000) { list.add(BarcodeFormat.UPC_A); }
        if ((flags & 0x8000) == 0x8000) { list.add(BarcodeFormat.UPC_E); }
        // Bits above 0x10000 match no check and are ignored.
        if ((flags & 0x10000) == 0x10000) { list.add(BarcodeFormat.UPC_EAN_EXTENSION); }

        return list;
    }
}
