/*
 * Base class for a sheet shown inside a full-size FrameLayout. Each subclass supplies its content
 * view through createContentView. That view is placed using the width, height and gravity taken
 * from the arguments; the defaults are wrap-content at the bottom end. Its background depends on
 * whether the sheet is bottom-anchored. onAttach reads the arguments before onCreateView uses
 * them. Entering and leaving play a 160 ms fade together with a 120 px vertical slide toward the
 * anchored edge.
 */
package app.translate.page;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.fragment.app.Fragment;

import app.ui.util.DrawableUtils;
import app.ui.util.ViewUtil;

public abstract class SheetFragment extends Fragment {
    /**
     * The bottom test needs all the BOTTOM bits set. Any other gravity, including CENTER_VERTICAL,
     * is treated as top-anchored for the slide direction and the background.
     */
    public int gravity = Gravity.END | Gravity.BOTTOM;
    public int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    public int height = ViewGroup.LayoutParams.WRAP_CONTENT;

    /**
     * The root view that onCreateView returns. contentView is its only child.
     */
    public ViewGroup container;
    public View contentView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @CallSuper
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Bundle bundle = getArguments();

        // Missing or empty arguments keep the defaults. Inside a bundle, each absent key falls
        // back to the current field value.
        if (bundle == null || bundle.isEmpty()) {
            return;
        }

        this.gravity = bundle.getInt("gravity", this.gravity);
        this.width = bundle.getInt("width", this.width);
        this.height = bundle.getInt("height", this.height);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // transitions are built in onCreateAnimator
        return null;
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // With no view there is nothing to animate, so no animator is returned.
        if (getView() == null) {
            return null;
        }

        // fade while sliding from the edge the sheet is attached to
        boolean bottomGravity = (this.gravity & Gravity.BOTTOM) == Gravity.BOTTOM;

        ObjectAnimator fade = enter ? ObjectAnimator.ofFloat(getView(), "alpha", 0.0f, 1.0f) :
                ObjectAnimator.ofFloat(getView(), "alpha", 1.0f, 0.0f);
        // Offsets are in pixels. A bottom sheet enters from +120 up to 0 and leaves from 0 back
        // down to +120; a top sheet uses -120 instead.
        ObjectAnimator translation = enter ? ObjectAnimator.ofFloat(getView(),
                "translationY", bottomGravity ? 120.0f : -120.0f, 0.0f) :
                ObjectAnimator.ofFloat(getView(),
                "translationY", 0.0f, bottomGravity ? 120.0f : -120.0f);
        AnimatorSet set = new AnimatorSet();

        set.play(fade).with(translation);
        set.setDuration(160);
        set.setInterpolator(new AccelerateInterpolator());

        return set;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();
        this.container = new FrameLayout(context);
        // Passes the framework's parent container, not this.container; the parameter shadows the
        // field.
        this.contentView = this.createContentView(inflater, container, savedInstanceState);
        ViewGroup.LayoutParams containerParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The content is sized and aligned inside the full-size frame using the values read in
        // onAttach.
        ViewGroup.LayoutParams contentViewParams = new FrameLayout.LayoutParams(
                this.width, this.height, this.gravity);

        this.container.setLayoutParams(containerParams);
        this.container.addView(this.contentView, contentViewParams);
        // The background style depends on whether the sheet is bottom-anchored.
        ViewUtil.setBackgroundCompat(this.contentView, DrawableUtils.createBackground(
                context, (this.gravity & Gravity.BOTTOM) == Gravity.BOTTOM));

        return this.container;
    }

    /**
     * Must return a view with no parent, since onCreateView adds it to the new FrameLayout.
     */
    public abstract View createContentView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState);
}
