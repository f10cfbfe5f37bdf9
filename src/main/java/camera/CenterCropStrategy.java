/*
 * Ranks preview sizes for a cropped fill and centers the scaled preview over the target area. Both
 * methods depend on scaleCrop producing the scaled size. The score prefers sizes that need no
 * upscaling and whose scaled form exceeds the target least.
 */
package camera;

import android.graphics.Rect;
import android.util.Log;

import app.barcode.CameraSize;

public class CenterCropStrategy extends SizeStrategy {
    public static final String TAG2 = "g";

    @Override
    public float computeScore(CameraSize size, CameraSize desired) {
        // Sizes with no area score 0 so they sort last, and division by zero is avoided.
        if (size.width <= 0 || size.height <= 0) {
            return 0f;
        }
        // 按目标尺寸等比缩放后的预览尺寸
        CameraSize scaled = size.scaleCrop(desired);
        float scaleX = (scaled.width * 1.0f) / size.width;
        if (scaleX > 1f) {
            // 需要放大时，按放大倍数降低得分
            // Math.pow()：返回第1个参数的第2个参数次幂的值。
            scaleX = (float) Math.pow(1f / scaleX, 1.1);
        }

        // 比较 "缩放后的预览尺寸" 相比于 "目标尺寸"
        float scaleWidth = (scaled.width * 1.0f) / desired.width;
        float scaleHeight = (scaled.height * 1.0f) / desired.height;
        float scaleSum = scaleWidth + scaleHeight;
        // When the scaled size equals the target, both ratios are 1, the sum is 2 and this factor
        // is 0.25; any overflow makes the sum larger and the factor smaller.
        float scoreSum = 1.0f / scaleSum / scaleSum;
        return scaleX * scoreSum;
    }

    @Override
    public Rect computeFramingRect(CameraSize size, CameraSize desired) {
        CameraSize scaled = size.scaleCrop(desired);
        Log.i(TAG2, "Preview: " + size + "; Scaled: " + scaled + "; Want: " + desired);

        // 计算布局矩阵
        // 缩放后的预览宽高减去目标宽高，差值的一半即为居中时每侧需要裁剪的像素点
        int dx = (scaled.width - desired.width) / 2;
        int dy = (scaled.height - desired.height) / 2;
        // For a scaled size of 1200x2000 and a target of 1080x1920, dx=60 and dy=40, giving
        // Rect(-60,-40,1140,1960). Integer division drops the odd pixel.
        return new Rect(-dx, -dy, scaled.width - dx, scaled.height - dy);
    }
}
