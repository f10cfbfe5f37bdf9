/*
 * Implements the builder by storing every value in a BuilderState and changing the view only in
 * build. Each setter converts its numbers from the given TypedValue unit to pixels when it is
 * called, using the view's context, so the stored state is already in pixels. build writes size
 * and margins into layout params and sets the id, background and padding on the view. It then
 * attaches the params and hands the view to the callback, if one was set.
 */
package app.builder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

public class ViewBuilderImpl<T extends View> implements ViewBuilder<T>{

    /**
     * Holds all pending values; nothing reaches the view until build.
     */
    public BuilderState<T> state;

    public ViewBuilderImpl(T view) {
        state = new BuilderState<T>(view);
    }

    /**
     * Non-positive values such as MATCH_PARENT and WRAP_CONTENT are kept as they are. Positive
     * values go through TypedValue.applyDimension: with type 0 (COMPLEX_UNIT_PX) 40 stays 40, and
     * with COMPLEX_UNIT_DIP at density 3.0 it becomes 120.
     */
    public final int dimensionToPixels(int px, int type) {
        if (px <= 0) {
            return px;
        }
        return (int) TypedValue.applyDimension(type,
                px, state.getContext().getResources().getDisplayMetrics());
    }

    @Override
    public ViewBuilder<T> setPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, int paddingType) {
        // Slots are left, top, right, bottom, the order in which build passes them to setPadding.
        state.padding[0] = dimensionToPixels(paddingLeft, paddingType);
        state.padding[1] = dimensionToPixels(paddingTop, paddingType);
        state.padding[2] = dimensionToPixels(paddingRight, paddingType);
        state.padding[3] = dimensionToPixels(paddingBottom, paddingType);
        return this;
    }

    @Override
    public ViewBuilder<T> setHeight(int height,int sizeType) {
        state.height = dimensionToPixels(height, sizeType);
        return this;
    }

    public ViewBuilder<T> setId(int id) {
        BuilderState.setId(state, id);
        return this;
    }

    @Override
    public ViewBuilder<T> setCallback(ViewReadyListener<T> listener) {
        state.callback = listener;
        return this;
    }

    @Override
    public ViewBuilder<T> setPaddingAll(int padding, int paddingType) {
        return setPadding(padding, padding, padding, padding, paddingType);
    }

    @Override
    public ViewBuilder<T> setBackground(Drawable background) {
        // The flag, not the drawable, decides whether build runs the background step. Passing null
        // still sets the flag, but build then applies no drawable.
        state.hasBackground = true;
        state.background = background;
        return this;
    }

    @Override
    public ViewBuilder<T> setWidth(int width) {
        // Type 0 is COMPLEX_UNIT_PX, so the width is taken as pixels.
        return setWidth(width, 0);
    }

    @Override
    public ViewBuilder<T> setWidth(int width, int widthType) {
        state.width = dimensionToPixels(width, widthType);

        return this;
    }

    @Override
    public ViewBuilder<T> setHeight(int height) {
        return setHeight(height, 0);
    }

    @Override
    public ViewBuilder<T> setMargin(int marginLeft, int marginTop, int marginRight, int marginBottom, int marginType) {
        state.margin[0] = dimensionToPixels(marginLeft, marginType);
        state.margin[1] = dimensionToPixels(marginTop, marginType);
        state.margin[2] = dimensionToPixels(marginRight, marginType);
        state.margin[3] = dimensionToPixels(marginBottom, marginType);
        return this;
    }

    @Override
    public T build() {
        if (state.getContext() == null) {
            throw new NullPointerException("View context can not be null");
        }

        // Existing layout params must be MarginLayoutParams for this cast, and they are reused
        // with the new width and height. Otherwise new params are made from the stored size, which
        // defaults to WRAP_CONTENT.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) BuilderState.getView(state).getLayoutParams();
        if(params == null) {
            params = new ViewGroup.MarginLayoutParams(state.width, state.height);
        } else {
            params.width = state.width;
            params.height = state.height;
        }
        //Margin
        params.setMargins(state.margin[0], state.margin[1], state.margin[2], state.margin[3]);

        //view id.
        BuilderState.getView(state).setId(BuilderState.getId(state));

        //background view.
        if(state.hasBackground) {
            // Inside the flag, a non-null drawable is applied first and a non-zero backgroundColor
            // afterwards, so when both are present the colour replaces the drawable.
            if(state.background != null) {
                if (Build.VERSION.SDK_INT >= 16) {
                    BuilderState.getView(state).setBackground(state.background);
                } else {
                    BuilderState.getView(state).setBackgroundDrawable(state.background);
                }
            }
            if(state.backgroundColor != 0x00000000) {
                BuilderState.getView(state).setBackgroundColor(state.backgroundColor);
            }
        }

        //Padding
        BuilderState.getView(state).setPadding(state.padding[0], state.padding[1], state.padding[2],
                state.padding[3]);

        // Params are attached only after margins, id, background and padding are set, and the
        // callback runs last so it sees the finished view. The id is written on every build, so
        // the default of -1 (View.NO_ID) replaces any id the view had.
        BuilderState.getView(state).setLayoutParams(params);
        if(state.callback != null) {
            state.callback.onReady((T) BuilderState.getView(state));
        }
        return (T) BuilderState.getView(state);
    }

    public ViewBuilder<T> setSize(int width, int height) {
        return setSize(width, height, 0);
    }

    /**
     * Both dimensions share one unit; setSize(width, height) passes 0, pixels.
     */
    public ViewBuilder<T> setSize(int width, int height, int sizeType) {
        state.width = dimensionToPixels(width, sizeType);
        state.height = dimensionToPixels(height, sizeType);
        return this;
    }

    /**
     * Holder for the builder's pending values. padding and margin are four-slot arrays in left,
     * top, right, bottom order, and width and height start as WRAP_CONTENT.
     */
    public static class BuilderState<T extends View> {
        /**
         * -1 matches View.NO_ID, and build writes this value to the view even if setId was never
         * called.
         */
        public int id = -1;
        public int[] padding;
        public int[] margin;
        public int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        public int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        public boolean hasBackground = false;
        public int backgroundColor = 0x00000000;
        public Drawable background = null;
        public ViewReadyListener<T> callback;
        public final View view;

        public BuilderState(View view) {
            padding = new int[4];
            margin = new int[4];
            this.view = view;
        }

        /**
         * The static accessors take a raw BuilderState, so they work on an instance of any type
         * argument.
         */
        public static int getId(BuilderState state) {
            return state.id;
        }

        public static int setId(BuilderState state, int id) {
            state.id = id;
            return id;
        }

        public Context getContext() {
            return view.getContext();
        }

        public static View getView(BuilderState state) {
            return state.view;
        }
    }
}
