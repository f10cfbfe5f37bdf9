/*
 * Stacks a BarcodeView and a centred white status label in a FrameLayout, and forwards decoding,
 * lifecycle and torch calls to the camera view. The label is added second, so it draws over the
 * preview.
 */
package com.valmeno.scanner;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.barcode.ScanListener;

/**
 * The scanner's camera view with a status line under it; the volume keys switch the torch.
 */
public class DecoratedBarcodeView extends FrameLayout {
    public final BarcodeView barcodeView;
    public final TextView statusView;

    public DecoratedBarcodeView(Context context) {
        this(context, null);
    }

    public DecoratedBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barcodeView = new BarcodeView(context);
        addView(barcodeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        statusView = new TextView(context);
        statusView.setTextColor(Color.WHITE);
        statusView.setGravity(Gravity.CENTER);
        addView(statusView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public BarcodeView getBarcodeView() {
        return barcodeView;
    }

    public void startDecoding(ScanListener listener) {
        barcodeView.decode(listener);
    }

    public void setStatusText(String text) {
        statusView.setText(text);
    }

    /**
     * Passes straight through to the camera view, which ignores a repeated resume or pause.
     */
    public void resume() {
        barcodeView.resume();
    }

    public void pause() {
        barcodeView.pause();
    }

    /**
     * Torch calls are posted to the camera thread and are dropped while no camera is open.
     */
    public void setTorchOn() {
        barcodeView.setTorch(true);
    }

    public void setTorchOff() {
        barcodeView.setTorch(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume up turns the torch on and volume down turns it off; returning true keeps these
        // keys from changing the volume.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            barcodeView.setTorch(keyCode == KeyEvent.KEYCODE_VOLUME_UP);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
