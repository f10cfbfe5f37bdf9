/*
 * A ScrollView that forwards every scroll position change to one optional listener, passing the
 * new and old offsets.
 */
package app.widget;

import android.content.Context;
import android.widget.ScrollView;

/**
 * 可监听滚动事件的ScrollView。
 */
public class ObservableScrollView extends ScrollView {
    public interface OnScrollChangedListener {
        void onScrollPositionChanged(ObservableScrollView view, int newPosX, int newPosY, int oldPosX, int oldPosY);
    }

    public OnScrollChangedListener scrollListener = null;

    public ObservableScrollView(Context context) {
        super(context);
    }

    @Override
    public void onScrollChanged(int newPosX, int newPosY, int oldPosX, int oldPosY) {
        // Calls the framework first, then notifies the listener, if one is set, with the same
        // offsets.
        super.onScrollChanged(newPosX, newPosY, oldPosX, oldPosY);
        if (scrollListener != null) {
            scrollListener.onScrollPositionChanged(this, newPosX, newPosY, oldPosX, oldPosY);
        }
    }

    public void setScrollViewListener(OnScrollChangedListener listener) {
        this.scrollListener = listener;
    }
}
