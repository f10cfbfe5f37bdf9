/*
 * Scores sizes by how close width, height and aspect ratio are to the target without scaling, and
 * frames the preview as the whole target area from the origin.
 */
package camera;

import android.graphics.Rect;

import app.barcode.CameraSize;

public class FillStrategy extends SizeStrategy {

    // 小于 1f 时取倒数，使结果不小于 1f
    public static float atLeastOne(float input) {
        // Makes 0.5 and 2 equally bad (both give 2), so being too small and too large are
        // penalised alike; 0 gives infinity.
        return input < 1f ? 1f / input : input;
    }

    @Override
    public float computeScore(CameraSize size, CameraSize desired) {
        if (size.width <= 0 || size.height <= 0) {
            return 0f;
        }

        float scaleValue = (size.width * 1.0f) / (size.height * 1.0f);
        // (desired.width * 1.0f) / (desired.height * 1.0f)：目标宽高比
        float scaleSum = scaleValue / ((desired.width * 1.0f) / (desired.height * 1.0f));
        // 宽、高各自与目标的缩放倍数越接近 1，得分越高
        float score = 1f / atLeastOne((size.width * 1.0f) / desired.width) / atLeastOne((size.height * 1.0f) / desired.height);

        // 宽高比与目标越接近，得分越高
        float ratioPenalty = atLeastOne(scaleSum);
        // The aspect penalty is cubed. For 1280x960 against 1280x720, the size factor is
        // 1/1·1/1.333=0.75 and the aspect ratio of 0.75 gives a penalty of 1.333, so
        // 0.75/2.370≈0.32. A 1920x1080 size scores 1/1.5/1.5≈0.44 with no aspect penalty.
        score *= 1.0f / ratioPenalty / ratioPenalty / ratioPenalty;
        return score;
    }

    @Override
    public Rect computeFramingRect(CameraSize size, CameraSize desired) {
        return new Rect(0, 0, desired.width, desired.height);
    }
}
