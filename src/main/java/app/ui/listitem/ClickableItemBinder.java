/*
 * Base for row binders that forward row taps and long presses to optional listeners. bindClicks
 * installs both handlers on the item view, and the listener fields are read on each event, so
 * listeners set after binding still take effect.
 */
package app.ui.listitem;

import android.view.View;

import app.adapter.AdapterDelegate;
import cache.ClickListener;
import app.sections.ItemViewHolder;

/**
 * adapter item that can click
 */
public abstract class ClickableItemBinder<T> extends AdapterDelegate<T, ItemViewHolder> {
    public ItemClickListener<T> clickListener;
    public ItemLongClickListener<T> longClickListener;

    public ClickableItemBinder() {
        this(null);
    }

    public ClickableItemBinder(ItemClickListener<T> listener) {
        clickListener = listener;
    }

    public void bindClicks(final ItemViewHolder holder, final T item) {
        holder.itemView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                // The position is read when the tap happens.
                if (clickListener != null)
                    clickListener.onItemClick(v, holder.getPosition(), item);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // With no long-click listener this returns false, which leaves the long press
                // unconsumed.
                return longClickListener != null && longClickListener.onItemLongClick(v, holder.getPosition(), item);
            }
        });
    }

    public void setClickListener(ItemClickListener<T> listener) {
        clickListener = listener;
    }

    public void setLongClickListener(ItemLongClickListener<T> listener) {
        longClickListener = listener;
    }
}
