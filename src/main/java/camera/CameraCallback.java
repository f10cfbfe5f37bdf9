/*
 * Receives the outcome of a camera operation: a CameraResult on success or the exception on
 * failure.
 */
package camera;

import app.barcode.CameraResult;

/**
 * 相机操作的回调
 */
public interface CameraCallback {
    void onSuccess(CameraResult cameraResult);

    void onError(Exception ex);
}
