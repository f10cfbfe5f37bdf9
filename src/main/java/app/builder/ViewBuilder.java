/*
 * Declares a chained builder that collects size, margin, padding, background, id and a ready
 * callback for one view and returns the view from build; each int type argument names the unit its
 * numbers are given in.
 */
package app.builder;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface ViewBuilder<T extends View> {
    ViewBuilder<T> setHeight(int height, int sizeType);

    ViewBuilder<T> setPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, int paddingType);

    ViewBuilder<T> setCallback(ViewReadyListener<T> listener);

    ViewBuilder<T> setPaddingAll(int padding, int paddingType);

    ViewBuilder<T> setBackground(Drawable background);

    ViewBuilder<T> setWidth(int width);

    T build();

    ViewBuilder<T> setWidth(int width, int widthType);

    ViewBuilder<T> setHeight(int height);

    ViewBuilder<T> setMargin(int marginLeft, int marginTop, int marginRight, int marginBottom, int marginType);

    /**
     * Receives the view that build produces.
     */
    public interface ViewReadyListener<V> {
        void onReady(V view);
    }

}
