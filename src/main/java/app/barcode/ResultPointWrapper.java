/*
 * Holds one ResultPoint in a final field, readable directly or through getPoint.
 */
package app.barcode;

import com.google.zxing.ResultPoint;

// Wrapper for barcode point
public class ResultPointWrapper
{
    public final ResultPoint point;

    public ResultPointWrapper(ResultPoint point) { this.point = point; }

    public ResultPoint getPoint() { return point; }
}
