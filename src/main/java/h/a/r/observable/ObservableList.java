/*
 * Wraps an ArrayList and, after each change made through add, remove, set or setAll, reports it to
 * every listener in registration order. getItems returns the backing list, so changes made through
 * it reach no listener.
 */
package h.a.r.observable;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class ObservableList<T> {
    public final List<T> items = new ArrayList<>();
    /**
     * Created by the first addObserver; while null, every notify method returns at once.
     */
    public List<ObservableListener<T>> observers = null;

    /**
     * 添加新元素，将会通知新元素插入
     */
    public void add(int position, T newItem) {
        items.add(position, newItem);
        notifyInserted(position, newItem);
    }

    /**
     * 添加数据监听者
     */
    public void addObserver(ObservableListener<T> listener) {
        // The same listener added twice is notified twice.
        if (listener == null) return;
        if (observers == null) observers = new ArrayList<>();
        observers.add(listener);
    }

    /**
     * 获取指定位置的元素
     */
    public T get(int position) {
        return items.get(position);
    }

    /**
     * 获取列表
     */
    @NonNull
    public List<T> getItems() {
        return items;
    }

    /**
     * 是否是空列表
     */
    public boolean isEmpty() {
        return items.isEmpty();
    }

    public final void notifyReset() {
        if (observers == null) return;
        for (ObservableListener<T> observer : observers) {
            observer.onListReset(items);
        }
    }

    public final void notifyInserted(int position, T newItem) {
        if (observers == null) return;
        for (ObservableListener<T> observer : observers) {
            observer.onItemInserted(position, newItem);
        }
    }

    public final void notifyRemoved(int position, T oldItem) {
        if (observers == null) return;
        for (ObservableListener<T> observer : observers) {
            observer.onItemRemoved(position, oldItem);
        }
    }

    public final void notifyChanged(int position, T changedItem, Object payload) {
        if (observers == null) return;
        for (ObservableListener<T> observer : observers) {
            observer.onItemChanged(position, changedItem, payload);
        }
    }

    /**
     * 删除指定位置的元素
     */
    public void remove(int position) {
        // The removed item is passed to observers after the list has already shrunk.
        notifyRemoved(position, items.remove(position));
    }

    /**
     * 更新指定位置的元素
     */
    public void set(int position, T newItem, Object payload) {
        items.set(position, newItem);
        notifyChanged(position, newItem, payload);
    }

    /**
     * 重设列表元素
     */
    public void setAll(List<T> newItems) {
        // A null newItems leaves the list empty; observers receive the backing list, not a copy.
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyReset();
    }

    /**
     * 总元素个数
     */
    public int size() {
        return items.size();
    }
}
