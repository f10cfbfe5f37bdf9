/*
 * Animates a ProgressBar on a scale ten times finer than its original max. setProgressAnimated
 * shows the hidden bar, and animateTo replaces any running animator with one of three decelerating
 * curves. Targets under the 80% threshold keep creeping toward it, higher targets move straight
 * there, and reaching max fills, fades and hides the bar. state is 1 while the bar is shown and
 * returns to 0 only when that fade ends.
 */
package app.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

public class ProgressAnimator {

    public ValueAnimator animator;

    public final int max;

    public final ProgressBar progressBar;

    public int state;

    public final int threshold;

    public ProgressAnimator(ProgressBar p) {
        if (p == null) {
            throw new NullPointerException("progressBar can not be null");
        }

        p.setVisibility(ProgressBar.GONE);

        progressBar = p;

        state = 0;

        // For example, a max of 100 becomes 1000, giving a threshold of 800, and percent 50 maps
        // to 500.
        max = p.getMax() * 10;
        p.setMax(max);

        threshold = (max / 10) * 8;
    }

    /**
     * Skips a step below max when the bar is already moving and the gap is under max/8; with max
     * 1000, going from 300 to 400 is ignored.
     */
    public final void animateTo(int target, final int current, boolean stopping) {
        // ignore small steps until the bar is complete
        if (target < max && current != 0 && Math.abs(target - current) < max / 8)
            return;

        // Listeners are removed first because cancel fires onAnimationEnd, which would otherwise
        // hide and zero the bar after a fade.
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
            progressBar.setAlpha(1f);
        }

        animator = ValueAnimator.ofFloat(0f, 1.0f);
        long duration = Math.abs(current - target);
        if (target < threshold) {
            if (stopping || current < target) {
                duration += Math.abs(threshold - target) * 30;
                // The move to target finishes in the first 1/scale of the run while the t term
                // creeps on toward the threshold. For example, 0 to 200 with threshold 800 gives
                // 18200 ms and a scale of 91, ending at 800.
                final float scale = (float) duration / (float) (Math.abs(current - target));
                final int finalTarget = target;
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float t = (float) animation.getAnimatedValue();
                        float k = (float) Math.min(scale * t, 1f);
                        progressBar.setProgress((int) (current + k * (finalTarget - current)
                                + t * Math.abs(threshold - finalTarget)));
                    }
                });
            } else {
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float t = (float) animation.getAnimatedValue();
                        progressBar.setProgress(
                                (int) (current + Math.pow(t, 2) * Math.abs(threshold - current)));
                    }
                });

                // Moving backward without stopping eases from current toward the threshold instead
                // of dropping to the target.
                duration = Math.abs(threshold - current) * 30;
            }
        } else if (target < max) {
            final int finalTarget = target;
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float t = (float) animation.getAnimatedValue();
                    progressBar.setProgress((int) (current + t * (finalTarget - current)));
                }
            });
        } else {
            // The fade runs for half the gap in ms. Its end listener resets progress and sets
            // state to 0, so the next call shows the bar again.
            duration /= 2;
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float t = (float) animation.getAnimatedValue();
                    progressBar.setProgress((int) (current + t * (max - current)));
                    progressBar.setAlpha(1.0f - t);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressBar.setVisibility(ProgressBar.GONE);
                    progressBar.setProgress(0);
                    state = 0;
                }
            });
        }

        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(duration);
        animator.start();
    }

    public void setProgress2(final int percent) {
        setProgressAnimated(percent, false);
    }

    public void setProgressAnimated(final int percent, boolean stopping) {
        int target = percent * 10;

        // A hidden bar is shown only for targets below max; a completion request while hidden is
        // ignored below.
        if (state == 0) {
            // invisible
            if (target < max) {
                progressBar.setAlpha(1.0f);
                progressBar.setVisibility(ProgressBar.VISIBLE);
                state = 1;
            }
        }

        if (state == 0) {
            //invisible
            return;
        }

        animateTo(target, progressBar.getProgress(), stopping);
    }
}
