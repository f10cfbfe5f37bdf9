/*
 * Carries one preview frame to a decoder together with the factors that map frame coordinates to
 * view coordinates, so points a decoder finds can be drawn over the preview.
 */
package app.barcode;

import com.google.zxing.ResultPoint;

/**
 * One camera preview frame (NV21: its first width x height bytes are the brightness), and the
 * scale from the frame to the view that shows it.
 */
public class CameraResult {
    public final byte[] data;
    public final int width;
    public final int height;
    public final float scaleX;
    public final float scaleY;

    public CameraResult(byte[] data, int width, int height, float scaleX, float scaleY) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    /** A point found in the frame, placed in the view. */
    public ResultPoint convertPoint(ResultPoint point) {
        // Scales each axis separately. With scaleX 2 and scaleY 1.5, the frame point (10, 20)
        // becomes (20, 30) in the view.
        return new ResultPoint(point.getX() * scaleX, point.getY() * scaleY);
    }
}
