/*
 * Callbacks through which ObservableList reports each change after applying it.
 */
package h.a.r.observable;

import androidx.annotation.NonNull;

import java.util.List;

public interface ObservableListener<T> {
    /**
     * 列表重设
     */
    void onListReset(@NonNull List<T> items);

    /**
     * 有新元素插入
     */
    void onItemInserted(int position, T newItem);

    /**
     * 有元素被移除
     */
    void onItemRemoved(int position, T oldItem);

    /**
     * Called after set replaces an item; payload is passed as given.
     */
    void onItemChanged(int position, T changedItem, Object payload);
}
