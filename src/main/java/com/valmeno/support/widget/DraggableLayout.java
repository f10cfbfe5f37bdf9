/*
 * Lets the user drag a child sideways through ViewDragHelper, up to dragDistance pixels either
 * way, and springs it back to position 0,0 on release. Each position change is turned into a
 * fraction of dragDistance and sent to registered DragListeners. For right-to-left layouts the
 * value is negated, and on release a call flagged as the end is sent. computeScroll drives the
 * settle animation frame by frame. With interceptEnabled set, a press stops the parent from
 * intercepting touches until the finger lifts.
 */
package com.valmeno.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import app.ui.util.RtlUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 可以拖动的view.
 */
public class DraggableLayout extends FrameLayout {

    /**
     * Limit of horizontal travel in pixels, and also the divisor that turns a position into
     * dragOffset.
     */
    public int dragDistance = 300;
    /**
     * Last left position divided by dragDistance, so it lies between -1 and 1.
     */
    public float dragOffset = 0.0f;
    public ViewDragHelper dragHelper;
    public boolean rtl = false;
    public List<DragListener> dragListeners;

    public boolean draggable = true;
    /**
     * When true, touches inside this layout ask the parent not to intercept from ACTION_DOWN to
     * ACTION_UP.
     */
    public boolean interceptEnabled = false;

    public DraggableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DraggableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // continueSettling stays true while the release animation is still moving the child, so
        // each frame posts the next one.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (interceptEnabled) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void addDragListener(DragListener dragListener) {
        if (dragListeners == null) {
            dragListeners = new ArrayList<>();
        }
        dragListeners.add(dragListener);
    }

    public final void init() {
        rtl = RtlUtil.isRtl(getContext());
        dragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When dragging is off, normal FrameLayout interception applies; otherwise ViewDragHelper
        // decides whether a horizontal drag has started.
        return !draggable ? super.onInterceptTouchEvent(ev) : dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!draggable)
            return super.onTouchEvent(event);
        // Returns true so this layout keeps receiving the rest of the gesture.
        dragHelper.processTouchEvent(event);
        return true;
    }

    public void setDragDistance(int dragDistance) {
        this.dragDistance = dragDistance;
    }

    public void setDraggale(boolean draggale) {
        this.draggable = draggale;
    }

    public void setInterceptTouchEvent(boolean interceptEnabled) {
        this.interceptEnabled = interceptEnabled;
    }

    public interface DragListener {
        void onDrag(float offset, boolean isEnd);
    }

    public class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            // Any child can be captured.
            return true;
        }

        @Override
        public int getViewHorizontalDragRange(@NonNull View child) {
            // A nonzero range tells ViewDragHelper horizontal drags are possible, which it needs
            // before it intercepts them.
            return 1;
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            // Clamps left to -dragDistance..dragDistance; with 300, a left of 450 becomes 300 and
            // a left of -500 becomes -300.
            return left > dragDistance? dragDistance : Math.max(left, -dragDistance);
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            // For example, left 150 with dragDistance 300 gives 0.5.
            dragOffset = ((float) left) / dragDistance;
            notifyListeners(dragOffset, false);
            invalidate();
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            // The end call reports the offset at release. The settle that follows moves the child
            // back to 0 and sends more calls with isEnd false.
            notifyListeners(dragOffset, true);
            dragHelper.settleCapturedViewAt(0, 0);
            invalidate();
        }

        public final void notifyListeners(float offset, boolean isEnd) {
            if (dragListeners == null || dragListeners.isEmpty()) {
                return;
            }

            // Negated for right-to-left layouts, so 0.5 is reported as -0.5.
            offset = rtl ? -offset : offset;
            for (DragListener dragListener : dragListeners) {
                if (dragListener != null) {
                    dragListener.onDrag(offset, isEnd);
                }
            }
        }
    }
}
