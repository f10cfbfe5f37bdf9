/*
 * Opens the back camera on the shared camera thread, sizes its preview to the framing rectangle,
 * and decodes every preview frame through the decoder factory. The preview starts only once both
 * the camera and the surface exist, whichever of them arrives last. resume acquires the camera
 * thread before opening, and pause releases it after closing. A hit becomes a BarcodeResult with
 * its points mapped to view coordinates, and is then handed to the listener on the main thread.
 */
package com.valmeno.scanner;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.barcode.BarcodeResult;
import app.barcode.CameraResult;
import app.barcode.CameraSize;
import app.barcode.ResultPointWrapper;
import app.barcode.ScanListener;
import camera.CameraCallback;
import camera.CameraSettings;
import camera.CameraThread;
import camera.PreviewSurface;
import lib.kit.scan.ScanDecoderFactory;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * The back camera's preview; each preview frame is decoded, and every code found goes to the
 * listener on the main thread. The camera is opened and driven on the camera thread.
 */
public class BarcodeView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback, CameraCallback {
    public final Handler mainThread = new Handler(Looper.getMainLooper());
    public ScanDecoderFactory decoderFactory = new ScanDecoderFactory(0x800);
    public CameraSize framingRectSize;
    public ScanListener listener;
    /**
     * Set on the calling thread before the camera work is posted, so a repeated resume or pause
     * call posts nothing more.
     */
    public boolean resumed;
    public Camera camera;
    public CameraSize previewSize;
    public PreviewSurface surface;

    public BarcodeView(Context context) {
        this(context, null);
    }

    public BarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setDecoderFactory(ScanDecoderFactory decoderFactory) {
        this.decoderFactory = decoderFactory;
    }

    /** The square the user holds a code in; the preview size is chosen to fit it. */
    public void setFramingRectSize(CameraSize framingRectSize) {
        this.framingRectSize = framingRectSize;
    }

    public void decode(ScanListener listener) {
        this.listener = listener;
    }

    public void resume() {
        if (!resumed) {
            resumed = true;
            // acquireAndPost pairs with the release that pause posts.
            CameraThread.getInstance().acquireAndPost(this::openCamera);
        }
    }

    public void pause() {
        if (resumed) {
            resumed = false;
            // Close and release run in one posted task, so the thread is released only after the
            // camera is.
            CameraThread.getInstance().post(() -> {
                closeCamera();
                CameraThread.getInstance().release();
            });
        }
    }

    public void setTorch(boolean on) {
        CameraThread.getInstance().post(() -> {
            // A torch request made while no camera is open does nothing and is not kept for the
            // next open.
            if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
            }
        });
    }

    public final void openCamera() {
        try {
            // Stays 0 when no camera faces back.
            int cameraId = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraId = i;
                    break;
                }
            }
            CameraSettings settings = new CameraSettings(cameraId, framingRectSize);
            camera = Camera.open(settings.getCameraId());
            Camera.Parameters parameters = camera.getParameters();
            List<CameraSize> sizes = new ArrayList<>();
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                sizes.add(new CameraSize(size.width, size.height));
            }
            previewSize = settings.pickPreviewSize(sizes, false);
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            camera.setParameters(parameters);
            camera.setPreviewCallback(this);
            // Does nothing yet if the surface has not been created; surfaceCreated then starts the
            // preview.
            startPreview();
        } catch (RuntimeException e) {
            onError(e);
        }
    }

    public final void startPreview() {
        // Either the camera or the surface may arrive first, so both openCamera and surfaceCreated
        // call this, and it proceeds only once both exist.
        if (camera == null || surface == null) {
            return;
        }
        try {
            surface.attachPreview(camera);
            camera.startPreview();
        } catch (Exception e) {
            onError(e);
        }
    }

    public final void closeCamera() {
        if (camera != null) {
            // The callback is cleared before stopping, so no frame arrives for a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (previewSize != null && data != null) {
            onSuccess(new CameraResult(data, previewSize.width, previewSize.height,
                    getWidth() / (float) previewSize.width, getHeight() / (float) previewSize.height));
        }
    }

    @Override
    public void onSuccess(CameraResult frame) {
        // The whole frame is decoded, from 0,0 at full size; the source reads the first width ×
        // height bytes as luminance.
        Result result = decoderFactory.decode(new PlanarYUVLuminanceSource(frame.data, frame.width, frame.height,
                0, 0, frame.width, frame.height, false));
        if (result == null) {
            return;
        }
        BarcodeResult found = new BarcodeResult(result, frame);
        List<ResultPointWrapper> points = new ArrayList<>();
        if (result.getResultPoints() != null) {
            for (ResultPoint point : result.getResultPoints()) {
                points.add(new ResultPointWrapper(frame.convertPoint(point)));
            }
        }
        // The listener is read when the post runs, so whichever listener is set at delivery gets
        // the result; onResults comes before onResult.
        mainThread.post(() -> {
            if (listener != null) {
                listener.onResults(points);
                listener.onResult(found);
            }
        });
    }

    @Override
    public void onError(Exception ex) {
        Timber.w(ex);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = new PreviewSurface(holder);
        if (resumed) {
            // Posted only when resumed; otherwise the next openCamera starts the preview.
            CameraThread.getInstance().post(this::startPreview);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surface = null;
    }
}
