/*
 * Replaces RecyclerView's glow edge effect with a vertical stretch. Pulls scale the whole
 * RecyclerView on Y around its top or bottom edge, and a release or fling hands the scale to a
 * spring that returns it to 1. The effects for each direction share the view's scaleY and pivot.
 * springAnimation tracks the running spring so a new pull or fling can cancel it.
 */
package d.h.g.s.overscroll;

import android.graphics.Canvas;
import android.widget.EdgeEffect;

import androidx.recyclerview.widget.RecyclerView;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

public class StretchEdgeEffectFactory extends RecyclerView.EdgeEffectFactory {

    @Override
    public EdgeEffect createEdgeEffect(final RecyclerView view, final int direction) {
        return new EdgeEffect(view.getContext()) {

            public SpringAnimation springAnimation = null;
            // Set on the first pull from an unscaled view, so the pivot stays at the pulled edge
            // for the whole gesture; cleared on release.
            public boolean pivotSet = false;

            // Returns a fresh spring toward scale 1 with damping 0.75 and stiffness 200 each time
            // it is called.
            public final SpringAnimation createSpring() {
                return new SpringAnimation(view, DynamicAnimation.SCALE_Y)
                    .setSpring(
                        new SpringForce()
                        .setFinalPosition(1.0f)
                        .setDampingRatio(0.75f)
                        .setStiffness(200f));
            }

            public final void stretch(final float deltaDistance) {
                final float scale = view.getScaleY();
                if (!pivotSet && scale == 1) {
                    pivotSet = true;
                    // The top edge pivots at y 0 so the list stretches down from its top; the
                    // bottom edge pivots at the view's height.
                    view.setPivotY(direction == DIRECTION_TOP ? 0 : view.getHeight());
                }
                final float SCALE_FACTOR = 0.15f;
                final float MAX_SCALE = 1.05f;

                // Growth shrinks as the scale nears 1.05. At scale 1, a deltaDistance of 0.1 adds
                // 0.1 * (0.05 / 0.05) * 0.15 = 0.015; at scale 1.04 the same pull adds only 0.003.
                float diff = MAX_SCALE - scale;
                float delta = deltaDistance * (diff / 0.05f) * SCALE_FACTOR;
                view.setScaleY(scale + delta);

                // A pull takes over from any spring still running.
                if (springAnimation != null) {
                    springAnimation.cancel();
                }
            }

            // The list is scaled instead of drawing the glow
            @Override
            public boolean draw(Canvas canvas) {
                // Returning false tells the caller this effect needs no further frames.
                return false;
            }

            //Called when a recycler view has a fling gesture
            @Override
            public void onAbsorb(int velocity) {
                super.onAbsorb(velocity);
                view.setPivotY(direction == DIRECTION_TOP ? 0 : view.getHeight());
                final float translationScale = 0.25f;
                final float maxDiff = 0.05f;

                // Maps fling velocity to the spring's start scale. E.g. velocity 2000 gives 0.1 *
                // 0.25 = 0.025, so it starts at 1.025; the offset is capped at 0.05.
                final float velocityDiff = (velocity / 20000f);
                final float translation = Math.min(maxDiff, (velocityDiff * translationScale));

                if (springAnimation != null) {
                    springAnimation.cancel();
                }
                springAnimation = createSpring();
                springAnimation.setStartValue(1 + translation);
                springAnimation.start();
            }

            //Called when stretch
            @Override
            public void onPull(float deltaDistance) {
                super.onPull(deltaDistance);
                stretch(deltaDistance);
            }

            //Called when stretch, with the touch displacement
            @Override
            public void onPull(float deltaDistance, float displacement) {
                super.onPull(deltaDistance, displacement);
                stretch(deltaDistance);
            }

            @Override
            public void onRelease() {
                super.onRelease();
                pivotSet = false;
                // Without a start value, the spring starts from the current scale left by the
                // pulls.
                if (view.getScaleY() != 1) {
                    springAnimation = createSpring();
                    springAnimation.start();
                }
            }

            @Override
            public boolean isFinished() {
                // Reports finished whenever no spring is running, so a scale set by pulls alone
                // does not keep the effect active.
                return springAnimation == null || !springAnimation.isRunning();
            }
        };
    }
}
