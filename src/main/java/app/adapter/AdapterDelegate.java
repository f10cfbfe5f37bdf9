/*
 * Defines one row type's part of a MultiTypeAdapter. The adapter calls createViewHolder when it
 * needs a new row of this type, and bindViewHolder for each item of the class the delegate was
 * registered for.
 */
package app.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Makes and binds the rows of one item type in a MultiTypeAdapter.
 */
public abstract class AdapterDelegate<T, VH extends RecyclerView.ViewHolder> {

    /**
     * Receives the parent's context. Binding happens later, once per item, in bindViewHolder.
     */
    public abstract VH createViewHolder(Context context, ViewGroup parent);

    public abstract void bindViewHolder(VH holder, T item);

    /** The row's stable id; NO_ID when the type has none. */
    public long getItemId(T item) {
        return RecyclerView.NO_ID;
    }
}
