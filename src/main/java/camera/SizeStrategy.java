package camera;

import android.graphics.Rect;
import android.util.Log;

import app.barcode.CameraSize;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class SizeStrategy {
    public static final String TAG = "l";

    /**
     * 预览尺寸相对目标尺寸的得分
     * @param size 预览尺寸
     * @param desired 目标尺寸
     * @return float 得分，越高越合适
     */
    public abstract float computeScore(CameraSize size, CameraSize desired);

    /**
     *  预览布局限定
     * @param size 预览尺寸
     * @param desired 目标尺寸
     * @return Rect 相机预览图像与屏幕上的布局关系
     */
    public abstract Rect computeFramingRect(CameraSize size, CameraSize desired);

    /**
     * 按得分从高到低对预览尺寸排序
     * @param sizes 预览尺寸列表
     * @param desired 目标尺寸，为空时不排序
     * @return List<CameraSize> 排序后的预览尺寸列表
     */
    public List<CameraSize> sortByScore(List<CameraSize> sizes, final CameraSize desired) {
        if (desired == null) {
            return sizes;
        }

        // Sorts the caller's list in place and returns that same list. Scores are recomputed on
        // every comparison.
        Collections.sort(sizes, new Comparator<CameraSize>() {
            @Override
            public int compare(CameraSize left, CameraSize right) {
                float scoreLeft = computeScore(left, desired);
                float scoreRight = computeScore(right, desired);
                // The arguments are reversed so the highest score comes first.
                return Float.compare(scoreRight, scoreLeft);
            }
        });

        return sizes;
    }

    /**
     * 选出得分最高的预览尺寸
     * @param sizes 预览尺寸
     * @param desired 目标布局尺寸
     * @return CameraSize 最合适的预览尺寸
     */
    public CameraSize selectBest(List<CameraSize> sizes, CameraSize desired) {
        List<CameraSize> ordered = this.sortByScore(sizes, desired);
        Log.i(TAG, "Viewfinder size: " + desired);
        Log.i(TAG, "Preview in order of preference: " + ordered);

        // An empty list throws IndexOutOfBoundsException. With a null desired, the first element
        // of the unsorted list is returned.
        return ordered.get(0);
    }
}
