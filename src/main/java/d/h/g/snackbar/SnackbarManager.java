/*
 * A process-wide Handler that shows one snackbar at a time. show dismisses the current snackbar,
 * stores the new one in current and posts message 1. handleMessage then runs displayCurrent, which
 * attaches the view, fades it in and schedules message 16 after the snackbar's duration; that
 * message runs dismiss(true). Built with the no-argument Handler constructor, so its messages run
 * on the looper of the thread that first calls getInstance, where the views are touched.
 */
package d.h.g.snackbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.DecelerateInterpolator;

public class SnackbarManager extends Handler {

    public static volatile SnackbarManager instance;
    /**
     * Lazy double-checked creation; volatile makes other threads see the fully built instance.
     */
    public static SnackbarManager getInstance() {
        if (instance == null) {
            synchronized (Snackbar.class) {
                if (instance == null) {
                    instance = new SnackbarManager();
                }
            }
        }
        return instance;
    }

    public Snackbar current;

    public void show(Snackbar snackbar) {
        // Clears a pending show and timeout, so an older snackbar's timer cannot dismiss the new
        // one.
        removeMessages(1);//MESSAGE_MSG_SHOW
        removeMessages(16);//MESSAGE_MSG_DISMISS

        // The old snackbar is removed without animation, and its dismiss callback fires before the
        // new one is checked.
        dismiss(false);

        // A rejected snackbar leaves current null after the dismissal above.
        if (snackbar == null
            || snackbar.getActivity() == null
            || snackbar.isInvalid()
            || snackbar.isShown()) {
            return;
        }

        current = snackbar;
        // Display is deferred to handleMessage instead of running inline.
        sendMessage(obtainMessage(1));//MESSAGE_MSG_SHOW
    }

    public final void animateIn(View view) {
        ObjectAnimator a = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
        ObjectAnimator b = ObjectAnimator.ofFloat(view, "translationY", 20, 0);

        AnimatorSet set = new AnimatorSet();
        set.play(a).with(b);
        set.setDuration(180);
        set.setInterpolator(new DecelerateInterpolator());
        set.start();
    }

    public final void animateOut(View view, final Runnable callback) {
        ObjectAnimator a = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
        ObjectAnimator b = ObjectAnimator.ofFloat(view, "translationY", 0, 20);

        AnimatorSet set = new AnimatorSet();
        set.play(a).with(b);
        set.setDuration(180);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                callback.run();
            }
        });
        set.start();
    }

    public final void displayCurrent() {
        Snackbar snackbar = current;
        // current may have been replaced or cleared between posting and handling.
        if (snackbar == null || snackbar.isInvalid() || snackbar.isShown()) return;

        final ViewGroup viewParent = snackbar.getParent();
        final View view = snackbar.getView();
        // A failure in addView is only logged; the timeout is still scheduled, so dismiss still
        // runs.
        try {
            viewParent.addView(view);
            animateIn(view);
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Sent 30 ms after attaching so accessibility services are notified of the new
                    // view and its content description.
                    view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                }
            }, 30);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The delay is the duration Snackbar.init chose, 1600 or 3500 ms.
        sendMessageDelayed(obtainMessage(16), snackbar.getDuration());//MESSAGE_MSG_DISMISS
    }

    public void dismiss(final boolean imediate) {
        if (current == null) return;

        final ViewGroup viewParent = current.getParent();
        if (viewParent == null) return;

        final View view = current.getView();
        if (view == null) return;

        // Animates out only when the view is visible and immediate is true; otherwise the view is
        // removed at once. The dismiss callback and clearing current happen right away, not after
        // the animation, so a new show can proceed while the old view fades.
        if (current.isShown() && imediate) {
            animateOut(view, new Runnable() {
                @Override
                public void run() {
                    viewParent.removeView(view);
                }
            });
        } else {
            viewParent.removeView(view);
        }
        current.dispatchDismiss();
        current = null;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: //MESSAGE_MSG_SHOW:
                displayCurrent();
                break;

            case 16: //MESSAGE_MSG_DISMISS:
                dismiss(true);
                break;

            default:
                super.handleMessage(msg);
                break;
        }
    }
}
