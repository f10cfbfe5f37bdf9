package app.barcode;

import java.util.ArrayList;
import java.util.List;

// Wrapper for barcode result
public class BarcodeResult
{
    public final int version;
    public d.d.a.k_2 result;
    public CameraResult converter;

    public BarcodeResult(d.d.a.k_2 result, CameraResult converter)
    {
        // The version is always 2, whatever result is passed in.
        version = 2;
        this.result = result;
        this.converter = converter;
    }

    /**
     * Returns a new list of the same size and order; a null list throws.
     */
    public static List<d.d.a.l_2> convertResults(List<d.d.a.l_2> results, CameraResult converter)
    {
        List<d.d.a.l_2> points = new ArrayList<>(results.size());

        for (d.d.a.l_2 point : results) { points.add(converter.convertPoint(point)); }

        return points;
    }

    /**
     * Same text as toString.
     */
    public String getText() { return result.f(); }

    @Override
    public String toString() { return result.f(); }
}
