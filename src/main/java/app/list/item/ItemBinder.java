/*
 * Gives row delegates one listener that their rows call on user actions; it can be set in the
 * constructor or later, and it stays null until then.
 */
package app.list.item;

import app.adapter.AdapterDelegate;
import app.sections.ItemViewHolder;

/**
 * A row delegate whose rows report actions to one listener.
 */
public abstract class ItemBinder<T extends BaseItem> extends AdapterDelegate<T, ItemViewHolder> {

    /**
     * Subclasses read this when an action happens, so a listener set after binding still receives
     * later taps.
     */
    public ItemActionListener<T> actionListener;

    public ItemBinder() {
    }

    public ItemBinder(ItemActionListener<T> actionListener) {
        this.actionListener = actionListener;
    }

    public void setActionListener(ItemActionListener<T> actionListener) {
        this.actionListener = actionListener;
    }
}
