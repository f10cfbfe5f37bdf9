package camera;

import android.graphics.Rect;

import app.barcode.CameraSize;

import java.util.List;

public class CameraSettings {
    public int cameraId;

    // 默认的预览尺寸选择策略
    public SizeStrategy strategy = new FitInStrategy();

    // 期望尺寸(包含宽与高)
    public CameraSize desiredSize;

    public boolean rotated = false;

    public CameraSettings(int cameraId, CameraSize desiredSize) {
        this.cameraId = cameraId;
        this.desiredSize = desiredSize;
    }

    /**
     * 按当前策略从可用的预览尺寸中选出最合适的预览尺寸
     * @param availableSizes 预览尺寸列表
     * @param inverted 是否翻转尺寸的宽与高
     * @return CameraSize 最合适的预览尺寸
     */
    public CameraSize pickPreviewSize(List<CameraSize> availableSizes, boolean inverted) {
        // Width and height are swapped when inverted. A null desiredSize passes through, and
        // sortByScore then leaves the list unsorted.
        CameraSize desiredSize = getTargetSize(inverted);
        return strategy.selectBest(availableSizes, desiredSize);
    }

    /**
     * 预览布局目标尺寸
     * @param inverted 是否翻转尺寸的宽与高
     * @return CameraSize 目标预览尺寸
     */
    public CameraSize getTargetSize(boolean inverted) {
        if (desiredSize == null) {
            return null;
        }
        return inverted ? desiredSize.rotate() : desiredSize;
    }

    /**
     * 预览框
     * @param previewSize 预览尺寸
     * @return Rect 相机预览图像与屏幕上的布局关系
     */
    public Rect getFramingRect(CameraSize previewSize) {
        // Uses desiredSize without the inverted swap that pickPreviewSize applies.
        return strategy.computeFramingRect(previewSize, desiredSize);
    }

    public int getCameraId() {
        return cameraId;
    }

    /**
     * 设置预览尺寸的选择策略
     * @param strategy 期望的选择策略
     */
    public void setStrategy(SizeStrategy strategy) {
        this.strategy = strategy;
    }
}
