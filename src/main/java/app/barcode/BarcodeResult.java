/*
 * Pairs a ZXing Result with a CameraResult converter; the static helper maps result points through
 * a converter, and the text accessors delegate to the held Result.
 */
package app.barcode;

import java.util.ArrayList;
import java.util.List;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

// Wrapper for barcode result
public class BarcodeResult
{
    public final int version;
    public Result result;
    public CameraResult converter;

    public BarcodeResult(Result result, CameraResult converter)
    {
        version = 2;
        this.result = result;
        this.converter = converter;
    }

    /**
     * Builds a new list in input order with each point passed through converter.convertPoint.
     */
    public static List<ResultPoint> convertResults(List<ResultPoint> results, CameraResult converter)
    {
        List<ResultPoint> points = new ArrayList<>(results.size());

        for (ResultPoint point : results) { points.add(converter.convertPoint(point)); }

        return points;
    }

    public String getText() { return result.getText(); }

    @Override
    public String toString() { return result.getText(); }
}
