/*
 * Callback a binder invokes with the clicked view, the adapter position and the bound item.
 */
package app.list.item;

import android.view.View;

 public interface ItemActionListener<T extends BaseItem> {
    void onItemAction(View view, int position, T item);
 }
