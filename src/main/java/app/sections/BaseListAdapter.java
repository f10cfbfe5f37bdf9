/*
 * Backs a RecyclerView with a list held by reference, leaving subclasses to build item views
 * (createItemView) and fill them (bindItem). insertItem, removeItem and setItem change the list in
 * place and send the matching fine-grained notification, while setItems and updateItems swap the
 * whole list. Every bind reattaches click and long-click handlers that forward to the optional
 * listeners with the holder's current adapter position.
 */
package app.sections;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import cache.ClickListener;

import java.util.List;

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<ItemViewHolder> {

    /**
     * Shared with the caller rather than copied, so outside edits to the same list reach the
     * adapter without any notification.
     */
    public List<T> items;

    public BaseListAdapter(List<T> items) {
        this.items = items;
    }

    public void insertItem(int position, T item) {
        // Position may equal size, which appends; any other out-of-range position is ignored
        // silently.
        if (position >= 0 && position <= items.size()) {
            items.add(position, item);
            notifyItemInserted(position);
        }
    }

    public abstract void bindItem(ItemViewHolder holder, T data, int position);

    public List<T> getItems() {
        return items;
    }

    public T getItem(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        bindItem(holder, items.get(position), position);
        // The position is read when the click happens rather than captured at bind, so it stays
        // right after later inserts or removals; it can be RecyclerView.NO_POSITION if the holder
        // is no longer bound.
        holder.itemView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning false when no listener is set leaves the long press unconsumed.
                return itemLongClickListener != null && itemLongClickListener.onItemLongClick(view, holder.getAdapterPosition());
            }
        });
    }

    public abstract View createItemView(Context context, ViewGroup parent);

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(createItemView(parent.getContext(), parent));
    }

    public void removeItem(int position) {
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setItem(int position, T item) {
        if (position >= 0 && position < items.size()) {
            items.set(position, item);
            notifyItemChanged(position);
        }
    }

    public void updateItems(List<T> items, DiffUtil.Callback diffCallback) {
        // The diff is computed before the swap, so the callback must compare the old and new lists
        // itself; the list is swapped before dispatch so the item count matches the new list when
        // RecyclerView applies the updates.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(diffCallback);
        this.items = items;
        result.dispatchUpdatesTo(this);
    }

    public OnItemClickListener itemClickListener = null;
    public OnItemLongClickListener itemLongClickListener = null;

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.itemLongClickListener = onItemLongClickListener;
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(final View view, final int position);
    }

    public interface OnItemClickListener {
        void onItemClick(final View view, final int position);
    }
}
