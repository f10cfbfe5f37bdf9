package app.barcode;

// Wrapper for barcode point
public class ResultPointWrapper
{
    /**
     * Stores the point passed in, without copying it.
     */
    public final d.d.a.l_2 point;

    public ResultPointWrapper(d.d.a.l_2 point) { this.point = point; }

    public d.d.a.l_2 getPoint() { return point; }
}
