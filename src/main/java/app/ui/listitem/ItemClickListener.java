/*
 * Callback for a row tap, with the view, the row position and its item.
 */
package app.ui.listitem;

import android.view.View;

public interface ItemClickListener<T> {
    void onItemClick(View view, int lastPosition, T item);
}
