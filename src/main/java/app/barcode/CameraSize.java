/*
 * Holds a pixel size and the aspect-preserving scaling used to match a camera preview to a view.
 * All arithmetic is int, so results are truncated and very large sizes can overflow the
 * cross-products.
 */
package app.barcode;

/**
 * A width and height in pixels: a camera preview size or the frame a scan looks through.
 */
public class CameraSize {
    public final int width;
    public final int height;

    public CameraSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The same size turned a quarter: width and height swapped. */
    public CameraSize rotate() {
        return new CameraSize(height, width);
    }

    /** This size scaled, keeping its shape, to cover the given one. */
    public CameraSize scaleCrop(CameraSize into) {
        // Compares aspect ratios by cross-multiplying and keeps the target side along which this
        // size is relatively wider. For 4x3 into 100x100, 400 <= 300 fails, giving 133x100, which
        // covers 100x100.
        return width * into.height <= into.width * height
                ? new CameraSize(into.width, height * into.width / width)
                : new CameraSize(width * into.height / height, into.height);
    }

    /** This size scaled, keeping its shape, to fit inside the given one. */
    public CameraSize scaleFit(CameraSize into) {
        // The opposite choice to scaleCrop. For 4x3 into 100x100, 400 >= 300 holds, giving 100x75,
        // which fits inside.
        return width * into.height >= into.width * height
                ? new CameraSize(into.width, height * into.width / width)
                : new CameraSize(width * into.height / height, into.height);
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
