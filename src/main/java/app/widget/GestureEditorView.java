/*
 * Lets ViewDragHelper drag the single wrapped child only to the right. The position callback turns
 * the child's left edge into a progress value, and dispatchDraw dims the uncovered strip according
 * to that progress. On release the child settles either fully out or back to zero, and
 * computeScroll drives that animation frame by frame. Only a fragment given through attachTo is
 * popped at full width; wrapContent alone just slides.
 */
package app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;
import androidx.fragment.app.Fragment;

/**
 * Swipe-back wrapper: the content can be dragged off to the right, dimming what shows behind it.
 * Dragged past the threshold it slides out; a fragment it is attached to then leaves the back stack.
 */
public class GestureEditorView extends FrameLayout {

    public interface OnSlideListener {
        void onSlide(int gravity, float progress);
    }

    private final ViewDragHelper dragHelper;
    private View content;
    private Fragment fragment;
    /** How far from the left edge a drag may start; a negative size lets it start anywhere. */
    private int edgeSize = -1;
    private int scrollThreshold;
    private float dimAmount = 0.4f;
    private boolean enableGesture = true;
    private OnSlideListener onSlideListener;
    /**
     * The drag fraction, from 0 (at rest) to 1 (fully off to the right); drawing, the listener and
     * the pop check all read it.
     */
    private float progress;
    /**
     * The x position of the last ACTION_DOWN, kept for tryCaptureView, which receives only a
     * pointer id.
     */
    private float downX;

    public GestureEditorView(Context context) {
        super(context);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        setWillNotDraw(false);
    }

    public void attachTo(Fragment fragment, View content) {
        this.fragment = fragment;
        wrapContent(content);
    }

    public void wrapContent(View content) {
        this.content = content;
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setEdgeSize(int edgeSize) {
        this.edgeSize = edgeSize;
    }

    public void setScrollThresHoldSize(int scrollThreshold) {
        this.scrollThreshold = scrollThreshold;
    }

    public void setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
    }

    public void setEnableGesture(boolean enableGesture) {
        this.enableGesture = enableGesture;
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        this.onSlideListener = onSlideListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Recorded before the intercept check, so tryCaptureView sees where this gesture
            // began.
            downX = ev.getX();
        }
        return enableGesture && content != null && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableGesture || content == null) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            // Keeps requesting frames until the settle animation started in onViewReleased
            // finishes.
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (content != null && content.getLeft() > 0 && dimAmount > 0) {
            // With the default 0.4 dim and half the width dragged, alpha is 255 × 0.4 × 0.5 = 51,
            // and it fades to 0 as the content leaves.
            int alpha = (int) (255 * dimAmount * (1 - progress));
            canvas.save();
            // Only the strip left of the content is dimmed, and it is painted before the children
            // are drawn.
            canvas.clipRect(0, 0, content.getLeft(), getHeight());
            canvas.drawColor(Color.argb(alpha, 0, 0, 0));
            canvas.restore();
        }
        super.dispatchDraw(canvas);
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // A negative edgeSize accepts any start point; otherwise a drag must begin within
            // edgeSize pixels of the left edge.
            return child == content && (edgeSize < 0 || downX <= edgeSize);
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the left edge within 0..width, so the content never moves left of its rest
            // position.
            return Math.max(0, Math.min(left, getWidth()));
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getWidth();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // A width of 1080 with left at 540 gives 0.5; a zero width yields 0 rather than
            // dividing by zero.
            progress = getWidth() == 0 ? 0 : (float) left / getWidth();
            invalidate();
            if (onSlideListener != null) {
                onSlideListener.onSlide(Gravity.LEFT, progress);
            }
            // The fragment is popped only when the content has fully slid out, and only while the
            // fragment is still added.
            if (progress >= 1 && fragment != null && fragment.isAdded()) {
                fragment.getParentFragmentManager().popBackStack();
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // For a width of 1080: no threshold gives 360, a threshold of 800 is capped at 540,
            // and a threshold of 200 stays 200.
            int threshold = scrollThreshold > 0 ? Math.min(scrollThreshold, getWidth() / 2) : getWidth() / 3;
            // A rightward fling faster than four times the helper's minimum velocity slides the
            // content out even below the threshold.
            boolean out = releasedChild.getLeft() > threshold || xvel > dragHelper.getMinVelocity() * 4;
            dragHelper.settleCapturedViewAt(out ? getWidth() : 0, 0);
            invalidate();
        }
    }
}
