/*
 * Callback for a long press; returning true consumes the event.
 */
package app.ui.listitem;

import android.view.View;

public interface ItemLongClickListener<T> {
    boolean onItemLongClick(View view, int lastPosition, T item);
}
