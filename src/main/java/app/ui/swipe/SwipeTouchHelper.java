/*
 * Tracks a touch sequence passed to handleTouch to slide the attached target horizontally or
 * detect a vertical fling, and reports to a SwipeCallback. The allowed direction bits are read
 * from the callback on each press. A horizontal swipe is decided once on the first tracked move
 * and then follows the finger; on release it commits after travelling maxOffset or the target
 * animates back. attachTo must run before any event, since the press handler writes to the target.
 */
package app.ui.swipe;

import android.animation.ObjectAnimator;
import android.view.MotionEvent;
import android.view.View;

import app.ui.util.ViewUtil;

public class SwipeTouchHelper {
  public SwipeCallback callback;
  public View target;
  // -1 undecided, 0 not swiping, 1 swiping horizontally
  public int state = -1;
  public boolean tracking = false;

  public int threshold = 1;
  public int offsetX;
  public int offsetY;
  public int lastX;
  public int lastY;
  public int downX;
  public int downY;

  public int viewWidth = 0;
  public int cachedWidth = 0;
  public int cachedHeight = 0;
  public int maxOffset;
  public int swipeStartX = 0;
  public int targetTranslation = 0;

  // directions: 1 right, 2 left, 4 up, 8 down
  public int swipeFlags = 0;

  public final boolean hasFlag(final int flag) {
    // All bits of flag must be set, e.g. flags 3 allow both 1 (right) and 2 (left).
    return (swipeFlags & flag) == flag;
  }

  public boolean handleTouch(final View v, final MotionEvent event) {
    if (callback == null || v == null || event == null) {
      return false;
    }
    // Size is read on the first event after creation or reset and kept until reset.
    if (cachedHeight == 0 && cachedWidth == 0) {
      cachedHeight = v.getHeight();
      cachedWidth = v.getWidth();
    }

    switch ((event.getAction() & MotionEvent.ACTION_MASK)) {
      case MotionEvent.ACTION_DOWN:
        swipeFlags = callback.getSwipeFlags();

        tracking = false;
        lastX = (int) event.getRawX();
        lastY = (int) event.getRawY();
        downX = lastX;
        downY = lastY;
        callback.onPress((int) event.getX(), (int) event.getY());

        offsetX = 0;
        offsetY = 0;
        state = -1;
        target.setAlpha(1);
        target.setTranslationX(0);
        break;
      // A second finger ends any swipe for the rest of the gesture and snaps the target back.
      case MotionEvent.ACTION_POINTER_DOWN:
        if (state == 1) {
          target.setTranslationX(0);
        }

        state = 0;
        break;
      case MotionEvent.ACTION_MOVE:
        // The first move only asks canSwipe and leaves lastX alone, so the first tracked delta is
        // measured from the press point.
        if (tracking) {
          int dx = (int) (event.getRawX() - lastX);
          int dy = (int) (event.getRawY() - lastY);
          lastX = (int) event.getRawX();
          lastY = (int) event.getRawY();

          if (state == -1) {
            // Decided once: more than threshold horizontally, under half of it vertically and the
            // direction allowed; anything else sets 0 for the rest of the gesture. With a
            // threshold of 72 px, dy must stay below 36.
            if (Math.abs(dx) > threshold
                && Math.abs(dy) < (threshold >> 1)
                && hasFlag(dx > 0 ? 1 : 2)) {
              state = 1;
              // The target starts from this translation, -10 for a right swipe or past the right
              // edge for a left one, moves with the finger from there, and is animated back here
              // on a short release.
              targetTranslation = dx > 0
                  ? -10
                  : (cachedWidth + viewWidth + 10);

              callback.onSwipeStart(target,
                  dx > 0 ? 1 : 2);

              swipeStartX = targetTranslation;
              target.setTranslationX(swipeStartX);
            } else {
              state = 0;
            }
          }

          if (state == 1) {
            // Swipe motion follows the finger at 80%, e.g. 50 px becomes 40.
            dx = dx * 8 / 10;
          }

          // prevent to swipe too far
          if (offsetX + dx > maxOffset && dx > 0) {
            dx = maxOffset - offsetX;
          } else if (offsetX + dx < -maxOffset && dx < 0) {
            dx = -maxOffset - offsetX;
          }

          // prevent to swipe beyond initial position
          if ((offsetX > 0 && offsetX + dx <= 0)
              || (offsetX < 0 && offsetX + dx >= 0)) {
            dx = 0;
          }

          if (state == 1) {
            dy = 0;
          }

          if (state != 0 && state != -1) {
            swipeStartX += dx;
            target.setTranslationX(swipeStartX);
          }

          // Offsets accumulate in every state, but only state 1 moves the target.
          offsetX += dx;
          offsetY += dy;
        } else {
          tracking = callback.canSwipe();
          offsetX = 0;
          offsetY = 0;
        }
        break;
      case MotionEvent.ACTION_UP:
        tracking = false;
        if (state == 1) {
          float factor = 1;
          ObjectAnimator animation;
          // Short of maxOffset the target slides back for a time scaled by progress, e.g. offset
          // 200 of 400 gives 150 ms; reaching it fades the target out over 300 ms and commits
          // direction 1 or 2.
          if (Math.abs(offsetX) < maxOffset) {
            factor = (float) (Math.abs(offsetX)) / maxOffset;
            animation = ObjectAnimator.ofFloat(target, "translationX", swipeStartX, targetTranslation);
          } else {
            animation = ObjectAnimator.ofFloat(target, "alpha", 1, 0);

            if (offsetX >= maxOffset) {
              callback.onSwipeCommitted(1);
            } else if (offsetX <= -maxOffset) {
              callback.onSwipeCommitted(2);
            }
          }
          animation.setDuration((int) (300 * factor)).start();
        } else {
          // Without a horizontal swipe, more than 50 px of vertical travel since the press commits
          // 8 (down) or 4 (up) when that bit is allowed.
          int dy = (int) event.getRawY() - downY;
          if (Math.abs(dy) > 50
              && hasFlag(dy > 0 ? 8 : 4)) {
            callback.onSwipeCommitted(dy > 0 ? 8 : 4);
          }
        }
        break;
    }

    // The event is never reported as consumed, so the caller's own handling still runs.
    return false;
  }

  public void reset() {
    // Clearing the cached size makes the next handleTouch read it again.
    cachedHeight = 0;
    cachedWidth = 0;
    if (target != null) {
      target.setTranslationX(0);
    }
  }

  public interface SwipeCallback {
    int getSwipeFlags();

    void onPress(int downX, int downY);

    boolean canSwipe();

    void onSwipeCommitted(int swipeDirection);

    void onSwipeStart(View target, int swipeDirection);
  }

  public SwipeTouchHelper setCallback(final SwipeCallback callback) {
    this.callback = callback;
    return this;
  }

  public SwipeTouchHelper attachTo(final View view) {
    target = view;
    // Width is read now, so it is 0 if the view is not laid out yet; maxOffset is 4/5 of it, e.g.
    // 500 px gives 400.
    viewWidth = view.getWidth();
    maxOffset = viewWidth * 4 / 5;
    target.setVisibility(View.VISIBLE);
    // 36 dp converted to pixels for this screen's density.
    threshold = ViewUtil.dpToPx(view.getContext(), 36);
    return this;
  }
}
