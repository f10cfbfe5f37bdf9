/*
 * Ranks preview sizes for a fit-inside layout and centers the scaled preview inside the target
 * area. Both methods rely on scaleFit producing the scaled size. The score penalises upscaling and
 * weighs how the target's area compares with the scaled area.
 */
package camera;

import android.graphics.Rect;
import android.util.Log;

import app.barcode.CameraSize;

public class FitInStrategy extends SizeStrategy {
    public static final String TAG3 = "i";

    @Override
    public float computeScore(CameraSize size, CameraSize desired) {
        // Sizes with no area score 0 and sort last.
        if (size.width <= 0 || size.height <= 0) {
            return 0f;
        }

        // 按目标尺寸等比缩放后的预览尺寸
        CameraSize scaled = size.scaleFit(desired);
        // This is the scale factor applied to the size; factors above 1 mean enlargement and are
        // damped below 1.
        float scaleX = (scaled.width * 1.0f) / size.width;
        if (scaleX > 1f) {
            // 需要放大时，按放大倍数降低得分
            scaleX = (float) Math.pow(1f / scaleX, 1.1);
        }

        float scaleWidth = (desired.width * 1.0f) / scaled.width;
        float scaleHeight = (desired.height * 1.0f) / scaled.height;
        float scaleSum = scaleWidth * scaleHeight;
        // For a scaled size of 1080x1440 and a target of 1080x1920, the ratios are 1 and 1.333,
        // the product is 1.333 and this factor is 1/2.370≈0.42.
        float scoreSum = 1.0f / scaleSum / scaleSum / scaleSum;
        return scaleX * scoreSum;
    }

    @Override
    public Rect computeFramingRect(CameraSize size, CameraSize desired) {
        CameraSize scaled = size.scaleFit(desired);
        Log.i(TAG3, "Preview: " + size + "; Scaled: " + scaled + "; Want: " + desired);
        // 缩放后尺寸与目标尺寸的宽差、高差的一半，即居中时的偏移量
        int dx = (scaled.width - desired.width) / 2;
        int dy = (scaled.height - desired.height) / 2;
        // A scaled size smaller than the target yields negative offsets, which inset the rect. For
        // 1080x1440 in 1080x1920, dy=-240, giving Rect(0,240,1080,1680).
        return new Rect(-dx, -dy, scaled.width - dx, scaled.height - dy);
    }
}
