/*
 * Detects the soft keyboard from jumps in the window's visible height on each global layout pass
 * and shrinks the activity's root child to that height while the keyboard shows. The constructor
 * captures that child and its original height; startListening registers the layout listener and
 * stopListening removes it. Each pass runs updateLayout, which also tells the listener when the
 * keyboard shows or hides.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.ui.util.ViewUtil;

public class KeyboardHeightHelper {
    public ViewGroup contentView;
    public View targetView;
    public ViewTreeObserver observer;

    public final FrameLayout.LayoutParams targetParams;
    public final ViewTreeObserver.OnGlobalLayoutListener layoutListener = () -> KeyboardHeightHelper.this.updateLayout();

    public final Rect visibleFrame = new Rect();
    public int keyboardThreshold;
    public int lastVisibleHeight = 0;

    public boolean resizeEnabled = true;
    public int originalHeight = 0;
    public boolean keyboardShown = false;

    public KeyboardListener listener;

    /**
     * Needs the content view's first child to use FrameLayout params; that params object is kept
     * and edited in place. A height jump above 120 dp counts as the keyboard.
     */
    public KeyboardHeightHelper(Activity activity) {
        contentView = activity.findViewById(android.R.id.content);
        targetView = contentView.getChildAt(0);
        targetParams = (FrameLayout.LayoutParams) targetView.getLayoutParams();
        originalHeight = targetParams.height;
        keyboardThreshold = ViewUtil.dpToPx(activity, 120.f);
    }

    public void reset() {
        targetView = null;
        contentView = null;
        observer = null;
    }

    @SuppressWarnings("deprecation")
    public void stopListening() {
        if (observer == null || !observer.isAlive()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            observer.removeOnGlobalLayoutListener(layoutListener);
        } else {
            observer.removeGlobalOnLayoutListener(layoutListener);
        }
    }

    @SuppressWarnings("deprecation")
    public void startListening() {
        if (observer == null || !observer.isAlive()) {
            observer = targetView.getViewTreeObserver();
        }

        // Removing before adding keeps repeated starts from registering the listener twice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            observer.removeOnGlobalLayoutListener(layoutListener);
        } else {
            observer.removeGlobalOnLayoutListener(layoutListener);
        }
        observer.addOnGlobalLayoutListener(layoutListener);
    }

    public final void updateLayout() {
        if (contentView == null) { // destroyed
            if (targetView != null) {
                if (targetParams.height != originalHeight) {
                    targetParams.height = originalHeight;
                    targetView.setLayoutParams(targetParams);
                }
            }
            return;
        }

        contentView.getWindowVisibleDisplayFrame(visibleFrame);

        final int newVisibleHeight = visibleFrame.height();
        if (newVisibleHeight == lastVisibleHeight) {
            return;
        }

        int newHeight;
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(targetView);
        // Example with a 400 px threshold: going from 2000 to 1200 drops 800, so the keyboard
        // counts as shown and the view takes 1200; going back to 2000 restores the original
        // height. A drift of 50 while resized follows the new height, otherwise the original is
        // kept. The first pass starts from 0, so it reads as hidden.
        if (Math.abs(lastVisibleHeight - newVisibleHeight) > keyboardThreshold) {
            boolean shown = lastVisibleHeight > newVisibleHeight && (insets == null || insets.isVisible(WindowInsetsCompat.Type.ime()));

            if (listener != null && shown != keyboardShown) {
                // The listener gets hidden, the opposite of shown.
                listener.onKeyboardChanged(!shown);
                keyboardShown = shown;
            }
            newHeight = (resizeEnabled && shown) ? newVisibleHeight : originalHeight;
        } else {
            newHeight = targetParams.height != originalHeight ? newVisibleHeight : originalHeight;
        }

        if (newHeight != targetParams.height) {
            targetParams.height = newHeight;
            // The params are the same object already on the view, so a layout request is enough.
            targetView.requestLayout();
        }

        lastVisibleHeight = newVisibleHeight;
    }

    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    public void setResizeEnabled(boolean resizeEnabled) {
        this.resizeEnabled = resizeEnabled;
    }

    public interface KeyboardListener {
        void onKeyboardChanged(boolean hidden);
    }
}
