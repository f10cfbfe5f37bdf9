/*
 * Shows a camera barcode scanner with a torch toggle and a button for picking an image from the
 * gallery. A live camera hit (resultCallback) and a decoded picked image (decodeImageFromUri, then
 * handleScanResult) both end up in scannedResult and then returnResult. returnResult posts the
 * text under the key "qrcode" to the parent fragment manager and backs out of the screen. The
 * preview runs only between onResume and onPause. onViewCreated starts decoding and then resumes
 * the preview at once if camera permission is held, or pauses it and asks, resuming in
 * onPermissionResult. updateFramingSize sizes a square scan frame and places both buttons around
 * it, and it runs again on every configuration change.
 */
package app.scanner;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.valmeno.scanner.DecoratedBarcodeView;
import com.valmeno.support.widget.TitleBar;

import app.barcode.BarcodeResult;
import app.barcode.CameraSize;
import app.barcode.ResultPointWrapper;
import app.barcode.ScanListener;
import lib.kit.scan.BitmapDecoder;
import lib.kit.scan.ScanDecoderFactory;
import d.h.g.contract.PickImageContract;
import app.ui.util.ColorUtils;
import app.ui.util.ToastUtils;
import app.ui.util.ViewUtil;

import io.reactivex.rxjava3.core.Maybe;

import app.util.PermissionHelper;
import app.util.TitleBarUtils;

import timber.log.Timber;

import mark.viaa.gp.R;

import java.io.FileNotFoundException;
import java.util.List;
import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class ScannerFragment extends Fragment {

    public DecoratedBarcodeView barcodeView;
    public ImageView torchButton;
    public ImageView galleryButton;
    /**
     * Mirrors the last torch state sent to barcodeView; only toggleTorch flips it.
     */
    public boolean torchOn = false;
    /**
     * Last frame ratio applied; 0 means none yet, so the first updateFramingSize call always
     * applies, because the ratio it computes is 0.75 or 0.6.
     */
    public double framingRatio = 0F;
    /**
     * Last accepted text, compared against new camera hits so the same code is not returned twice.
     */
    public String scannedResult;

    /**
     * Registered in a field initializer because the Activity Result API requires registration
     * before the fragment is created; a cancelled pick delivers null, which decodeImageFromUri
     * ignores.
     */
    public final ActivityResultLauncher<Void> galleryLauncher = registerForActivityResult(new PickImageContract(), this::decodeImageFromUri);

    public final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::onPermissionResult);

    public final ScanListener resultCallback = new ScanListener() {
        @Override
        public void onResults(List<ResultPointWrapper> list) {
        }

        @Override
        public void onResult(BarcodeResult result) {
            // The camera can report the same code on many frames; only a non-null text that
            // differs from the previous one reaches returnResult.
            if (result.getText() != null && !result.getText().equals(scannedResult)) {
                scannedResult = result.getText();
                barcodeView.setStatusText(result.getText());
                returnResult();
            }
        }
    };

    private Bitmap decodeBitmap(Uri bitmapUri) throws FileNotFoundException {
        // openInputStream throws FileNotFoundException for an unreadable Uri, and decodeStream
        // returns null for data it cannot decode.
        return BitmapFactory.decodeStream(requireContext().getContentResolver().openInputStream(bitmapUri));
    }

    private void handleScanResult(String text) {
        if(text != null && !text.isEmpty()) {
            scannedResult = text;
            returnResult();
        } else {
            // A null or empty decode result shows a toast and the scanner stays open.
            ToastUtils.showToast(requireContext(), R.string.mr);
        }
    }

    private void decodeImageFromUri(Uri bitmapUri) {
        if (bitmapUri == null) {
            return;
        }

        // fromCallable runs on the io scheduler and completes empty when decodeBitmap returns
        // null, so no callback runs then; thrown errors go to Timber::e, and AutoDispose drops the
        // result once the fragment's lifecycle ends.
        Maybe.fromCallable(() -> decodeBitmap(bitmapUri))
                .map((bitmap) -> {
                    String text = BitmapDecoder.decode(bitmap);
                    // Only the text is kept, so the bitmap is recycled right after decoding.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    return text;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::handleScanResult, Timber::e);
    }

    private void onPermissionResult(Boolean accept) {
        // A denial opens the settings dialog; a grant resumes the preview that onViewCreated
        // paused while it waited for the answer.
        if(!accept) {
            PermissionHelper.showSettingsDialog(getActivity());
        } else {
            if (barcodeView != null) {
                barcodeView.resume();
            }
        }
    }

    private void onTorchClick(View v) {
        toggleTorch();
    }

    private void onGalleryClick(View v) {
        // launch throws ActivityNotFoundException when nothing can handle the pick request. The
        // exception is passed to Timber.w and the screen stays as it is.
        try {
            galleryLauncher.launch(null);
        } catch (ActivityNotFoundException ignore) {
            Timber.w(ignore);
        }
    }

    private boolean onKeyPressed(View v, int keyCode, KeyEvent event) {
        // Only ACTION_DOWN is forwarded to barcodeView; other actions return false, so the event
        // is not consumed.
        if (event.getAction() == KeyEvent.ACTION_DOWN)
            return barcodeView.onKeyDown(keyCode, event);
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TitleBar titleBar = view.findViewById(R.id.dw);
        TitleBarUtils.setTitleRes(titleBar, R.string.ne);
        titleBar.setBackgroundColor(Color.TRANSPARENT);
        titleBar.setContentColor(Color.WHITE);

        barcodeView = view.findViewById(R.id.ad);
        // The decoder factory is replaced before startDecoding so live decoding uses it.
        barcodeView.getBarcodeView().setDecoderFactory(new ScanDecoderFactory(2052));
        barcodeView.startDecoding(resultCallback);

        torchButton = view.findViewById(R.id.ai);
        torchButton.setOnClickListener(this::onTorchClick);

        galleryButton = view.findViewById(R.id.ah);
        galleryButton.setOnClickListener(this::onGalleryClick);
        ViewUtil.tintImageView(galleryButton, Color.WHITE);

        // Needs barcodeView and both buttons already looked up, so it must stay after the
        // findViewById calls.
        updateFramingSize();

        // The root view takes focus so the key listener below receives key events.
        view.requestFocus();
        view.setOnKeyListener(this::onKeyPressed);

        // Without permission the preview is paused first, so the camera is not opened before
        // onPermissionResult grants it.
        if (ColorUtils.hasPermission(requireContext(), Manifest.permission.CAMERA)) {
            barcodeView.resume();
        } else {
            barcodeView.pause();
            permissionLauncher.launch(Manifest.permission.CAMERA);
        }
    }

    public final void returnResult() {
        if(scannedResult != null && !scannedResult.isEmpty()) {
            barcodeView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);

            Bundle result = new Bundle();
            result.putString("qrcode", scannedResult);

            // The parent must listen with the same key "qrcode"; onBackPressed then closes this
            // screen.
            getParentFragmentManager().setFragmentResult("qrcode", result);
            getActivity().onBackPressed();
        }
    }

    public final void updateFramingSize() {
        int screenWidth = ViewUtil.getScreenWidth(requireContext());
        int screenHeight = ViewUtil.getScreenHeight(requireContext());
        // Equal sides count as landscape.
        boolean portrait = screenHeight > screenWidth;

        double frameRatio = portrait ? 0.75 : 0.6;

        // Returns early when the orientation has not changed the ratio, so the layout is touched
        // only on a switch between portrait and landscape.
        if (framingRatio == frameRatio) {
            return;
        }

        framingRatio = frameRatio;

        // Square frame over a share of the shorter screen side, at most 320dp
        int minWidth = Math.min((int) (Math.min(screenHeight, screenWidth) * frameRatio), ViewUtil.dpToPx(requireContext(), 320F));
        // Example: portrait 1080x2400 px gives 1080 * 0.75 = 810; if 320dp is 960 px, the frame is
        // 810x810.
        barcodeView.getBarcodeView().setFramingRectSize(new CameraSize(minWidth, minWidth));

        int buttonSize = ViewUtil.dpToPx(requireContext(), 60F);
        int bottomPadding = ViewUtil.dpToPx(requireContext(), portrait ? 32F : 8F);
        // Offsets each button from its side by half the frame minus half a button; with an 810 px
        // frame and a 180 px button, 405 - 90 = 315. The torch gets it as a right margin and the
        // gallery button as a left margin.
        int margin = minWidth / 2 - buttonSize / 2;

        ViewGroup.MarginLayoutParams torchLayout = (ViewGroup.MarginLayoutParams) torchButton.getLayoutParams();
        torchLayout.setMargins(0, 0, margin, bottomPadding);

        ViewGroup.MarginLayoutParams galleryLayout = (ViewGroup.MarginLayoutParams) galleryButton.getLayoutParams();
        galleryLayout.setMargins(margin, 0, 0, bottomPadding);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateFramingSize();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return ViewUtil.wrapWithSwipeBack(this, inflater.inflate(R.layout.w, parent, false), true);
    }

    public final void toggleTorch() {
        // Flips torchOn by assignment inside the condition, then branches on the new value.
        if(torchOn = !torchOn) {
            barcodeView.setTorchOn();
        } else {
            barcodeView.setTorchOff();
        }

        torchButton.setSelected(torchOn);
        // Tinted with color v while the torch is on and white while it is off.
        int color = ColorUtils.getColor(requireContext(), torchOn ? R.color.v : android.R.color.white);
        ViewUtil.tintImageViews(color, torchButton);
    }
}
