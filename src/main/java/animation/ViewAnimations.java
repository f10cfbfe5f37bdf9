/*
 * Shows and hides views with 150 ms animations chosen by a direction code: a 120 px slide along
 * one axis, or an alpha fade for any other code. fadeIn and fadeOut pass fixed flags to
 * fadeInIfHidden and fadeOutIfVisible. The first tests visibility and then hands off to animateIn;
 * the second animates the view and changes its visibility only when the animation ends.
 */
package animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

import androidx.core.view.animation.PathInterpolatorCompat;

public class ViewAnimations {

    public static void fadeIn(View view, int dir) {
        fadeInIfHidden(view, dir, true);
    }

    public static void fadeInIfHidden(View view, int dir, boolean hidden) {
        if (view == null) {
            return;
        }

        // With hidden true, any non-visible state (INVISIBLE or GONE) starts the entry. With
        // false, only INVISIBLE does, so a GONE view stays out of the layout.
        if (hidden ? view.getVisibility() != View.VISIBLE : view.getVisibility() == View.INVISIBLE) {
            animateIn(view, dir);
        }
    }

    public static void fadeOut(View view, int dir) {
        fadeOutIfVisible(view, dir, true);
    }

    public static void fadeOutIfVisible(final View view, int dir, final boolean gone) {
        // Null views and views that are not VISIBLE are left alone, so hiding an already hidden
        // view does nothing.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }

        // 动画结束后隐藏视图
        ObjectAnimator animator;
        // Code 3 moves the view 120 px up, 5 down, 7 left and 9 right; any other value fades alpha
        // from 1 to 0.
        switch(dir) {
            case 3: {
                animator = ObjectAnimator.ofFloat(view, "translationY", 0f, -120f);
                break;
            }
            case 5: {
                animator = ObjectAnimator.ofFloat(view, "translationY", 0f, 120f);
                break;
            }
            case 7: {
                animator = ObjectAnimator.ofFloat(view, "translationX", 0f, -120f);
                break;
            }
            case 9: {
                animator = ObjectAnimator.ofFloat(view, "translationX", 0f, 120f);
                break;
            }
            default: {
                animator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
            }
        }
        animator.setDuration(150);
        // Both control points lie on the diagonal, so progress follows elapsed time linearly.
        animator.setInterpolator(PathInterpolatorCompat.create(0.2f, 0.2f, 0.8f, 0.8f));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Visibility changes only after the motion finishes, so the exit stays on screen;
                // gone frees the layout space, otherwise the space is kept.
                view.setVisibility(gone ? View.GONE : View.INVISIBLE);
            }
        });
        animator.start();
    }

    public static void animateIn(View view, int dir) {
        if (view == null) {
            return;
        }

        ObjectAnimator animator;
        // Start offsets mirror the exit offsets, so a view hidden with the same code returns along
        // the same path to offset 0.
        switch(dir) {
            case 3: {
                animator = ObjectAnimator.ofFloat(view, "translationY", -120f, 0f);
                break;
            }
            case 5: {
                animator = ObjectAnimator.ofFloat(view, "translationY", 120f, 0);
                break;
            }
            case 7: {
                animator = ObjectAnimator.ofFloat(view, "translationX", -120f, 0f);
                break;
            }
            case 9: {
                animator = ObjectAnimator.ofFloat(view, "translationX", 120f, 0f);
                break;
            }
            default: {
                animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
            }
        }

        animator.setDuration(150);
        animator.setInterpolator(PathInterpolatorCompat.create(0.2f, 0.2f, 0.8f, 0.8f));
        // The view must be VISIBLE before the animator starts, or the entry would play unseen.
        view.setVisibility(View.VISIBLE);
        animator.start();
    }
}
