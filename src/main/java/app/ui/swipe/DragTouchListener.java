/*
 * Moves a view with the finger through layout(), and on release animates it back to its start or
 * to a point the DragListener chooses. A press held for 300 ms turns the gesture into a free drag;
 * otherwise the first fast move locks it to one axis as a swipe, and travel past 120 px picks a
 * direction. finishRelease, run when the release animation ends, reports the swipe, a tap or just
 * the release, then resets the axis.
 */
package app.ui.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import app.ui.util.ViewUtil;

/**
 * Lets a view be dragged or swiped by touch and animates it into place on release.
 */
public class DragTouchListener implements View.OnTouchListener {
  /**
   * Runs 300 ms after a press unless a fast move or release cancels it; dragging turns true even
   * when dragOnLongPress is false, which only adds haptic feedback and full alpha.
   */
  public final Runnable longPressTask = new Runnable() {
    @Override public void run() {
      dragging = true;
      if (dragOnLongPress) {
        dragView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        dragView.setAlpha(1);
      }
    }
  };

  public final Context context;
  public final View dragView;

  /**
   * Start position of the view; on a drag release it is overwritten with the settle position,
   * which becomes the animation target.
   */
  public int originalLeft;
  public int originalTop;
  public float originalAlpha;

  public int downX;
  public int downY;

  public int lastX;
  public int lastY;
  public long downTime;
  public boolean dragging = false;
  public boolean dragOnLongPress = false;
  /**
   * Compared with the change between two consecutive move events, not since the press, so only a
   * fast move locks the axis and cancels the long press.
   */
  public int threshold = 100;

  /** the drag axis: -1 while not yet known, 4 for horizontal, 5 for vertical. */
  public int axis = -1;
  // -1 none, 0 left, 1 right, 2 up, 3 down
  public int swipeDirection = -1;

  public DragListener listener;
  public int parentWidth;
  public int parentHeight;
  /**
   * The no-argument Handler binds to the constructing thread's Looper, so construction needs a
   * thread that has one.
   */
  public final Handler handler = new Handler();

  public interface DragListener {
    int[] getSettlePosition(View child, int x, int y);

    void onClick();

    void onDragReleased();

    void onDirectionChanged(int swipeDirection);

    void onSwiped(int swipeDirection);
  }

  public DragTouchListener(final View view) {
    if (view == null) {
      throw new NullPointerException("The drag view can not be null");
    }
    dragView = view;
    context = view.getContext();
    view.setOnTouchListener(this);
  }

  public DragTouchListener setDragListener(final DragListener listener) {
    this.listener = listener;
    return this;
  }

  public DragTouchListener setThreshold(final int threshold) {
    this.threshold = threshold;
    return this;
  }

  public DragTouchListener setDragOnLongPress(final boolean dragOnLongPress) {
    this.dragOnLongPress = dragOnLongPress;
    return this;
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override public boolean onTouch(final View v, final MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        onTouchDown(v, event);
        break;
      case MotionEvent.ACTION_MOVE:
        onTouchMove(v, event);
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        // performClick runs on every release and cancel, before the release handling and apart
        // from the listener's onClick.
        v.performClick();
        onTouchUp(v, event);
        break;
    }
    return true;
  }

  private void animateLayout(final int left, final int top, final View view,
      final ValueAnimator animation) {
    // The fraction goes from 0 to 1 but overshoots past 1 with the OvershootInterpolator, so the
    // view passes its target slightly and comes back.
    final float animatedFraction = (float) animation.getAnimatedValue();
    final int nextLeft = (int) (left + (originalLeft - left) * animatedFraction);
    final int nextTop = (int) (top + (originalTop - top) * animatedFraction);
    view.layout(nextLeft, nextTop, nextLeft + view.getWidth(), nextTop + view.getHeight());
  }

  public final void onTouchDown(final View v, final MotionEvent event) {
    dragging = false;
    handler.postDelayed(longPressTask, 300);
    originalAlpha = v.getAlpha();
    downX = (int) event.getRawX();
    downY = (int) event.getRawY();
    lastX = downX;
    lastY = downY;
    originalLeft = v.getLeft();
    originalTop = v.getTop();
    downTime = System.currentTimeMillis();
    parentWidth = ViewUtil.getScreenWidth(context);
    // Bounds used for clamping in onTouchMove; the height leaves out the status bar.
    parentHeight = ViewUtil.getScreenHeight(context) - ViewUtil.getStatusBarHeight(context);
  }

  public final void onTouchMove(final View v, final MotionEvent event) {
    int dx = (int) (event.getRawX() - lastX);
    int dy = (int) (event.getRawY() - lastY);

    if (!dragging) {
      if (Math.abs(dx) > threshold || Math.abs(dy) > threshold) {
        // The axis is locked once per gesture and stays until finishRelease resets it.
        if (axis == -1) {
          axis = Math.abs(dx) > Math.abs(dy)
              ? 4
              : 5;
        }
        handler.removeCallbacks(longPressTask);
      }
    }

    if (dragging || axis != 5) {
      // Before a drag, motion on the allowed axis follows the finger at 67%, and the compound
      // assignment truncates, so dx 30 becomes 20. While no axis is locked both axes move this
      // way.
      dx *= !dragging ? .67 : 1;
    } else {
      dx = 0;
    }

    if (dragging || axis != 4) {
      dy *= !dragging ? .67 : 1;
    } else {
      dy = 0;
    }

    // Keeps the view between 0 and the far edge; a move that would make left or top negative snaps
    // it to 0.
    int left = v.getLeft() < -dx
        ? 0
        : Math.min(v.getLeft() + dx, parentWidth - v.getWidth());
    final int top = v.getTop() < -dy ? 0 : Math.min(v.getTop() + dy, parentHeight - v.getHeight());

    final View view = v;
    view.layout(left, top, left + view.getWidth(), top + view.getHeight());
    lastX = (int) event.getRawX();
    lastY = (int) event.getRawY();

    if (!dragging) {
      // Direction compares total travel since the press with 120 px on the locked axis, e.g. 150
      // px right gives 1; below that it is -1, and the listener hears the value on every move.
      if (axis == 4 && Math.abs(lastX - downX) > 120) {
        swipeDirection = lastX - downX > 0
            ? 1
            : 0;
      } else if (axis == 5 && Math.abs(lastY - downY) > 120) {
        swipeDirection = lastY - downY > 0
            ? 3
            : 2;
      } else {
        swipeDirection = -1;
      }
      if (listener != null) {
        listener.onDirectionChanged(swipeDirection);
      }
    }
  }

  public final void onTouchUp(final View v, final MotionEvent event) {
    handler.removeCallbacks(longPressTask);
    int[] pos = new int[2];
    // After a drag the view settles where the listener says, or at the last raw touch point
    // without a listener; otherwise it returns to where it started.
    if (dragging) {
      dragView.setAlpha(originalAlpha);
      if (listener == null) {
        pos[0] = lastX;
        pos[1] = lastY;
      } else {
        pos = listener.getSettlePosition(v, lastX, lastY);
      }
      originalLeft = pos[0];
      originalTop = pos[1];
    }
    final int fromLeft = v.getLeft();
    final int fromTop = v.getTop();
    // Duration grows with the larger axis distance. Example: horizontal axis and screen width 1080
    // give startVelocity 540; a 200 px distance gives 50000 / 361.8 = 138, plus 100, so 238 ms.
    final double distance = Math.max(
        Math.abs(fromLeft - originalLeft),
        Math.abs(fromTop - originalTop)
    ) * 250;

    final int startVelocity = (axis == 4 ? parentWidth : parentHeight) / 2;

    final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    animator.addUpdateListener(animation -> animateLayout(fromLeft, fromTop, v, animation));
    animator.addListener(new AnimatorListenerAdapter() {
      @Override public void onAnimationEnd(final Animator animation) {
        finishRelease();
      }
    });
    animator.setInterpolator(new OvershootInterpolator());
    animator.setDuration((long) (distance / (startVelocity * .67)) + 100);
    animator.start();
  }

  public final void finishRelease() {
    // Without a listener only the swipe state is cleared.
    if (listener == null) {
      swipeDirection = -1;
      axis = -1;
      return;
    }

    listener.onDragReleased();

    // A swipe takes precedence over a tap; the -1 callback lets the listener drop any direction
    // hint.
    if (swipeDirection != -1) {
      listener.onSwiped(swipeDirection);
      swipeDirection = -1;
      listener.onDirectionChanged(-1);
    } else if (Math.abs(lastX - downX) < 5
        && Math.abs(lastY - downY) < 5) {
      // A tap needs under 5 px of travel on both axes and under 300 ms from the press.
      if (System.currentTimeMillis() - downTime < 300) {
        listener.onClick();
      }
    }

    // dragging is not reset here; onTouchDown clears it on the next press.
    axis = -1;
  }
}
