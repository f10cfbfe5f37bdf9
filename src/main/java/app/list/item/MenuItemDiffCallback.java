/*
 * A DiffUtil callback that compares two lists holding mixed entry types. Items of different
 * classes are never the same item. For the types that carry an id, identity is the id, and any two
 * separators match. Contents are compared with equals. Every element must be non-null, because
 * getClass is called on each one.
 */
package app.list.item;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

public class MenuItemDiffCallback extends DiffUtil.Callback {
    public final List<?> oldItems;
    public final List<?> newItems;

    public MenuItemDiffCallback(List<?> oldItems, List<?> newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        Object oldItem = oldItems.get(oldItemPosition);
        Object newItem = newItems.get(newItemPosition);

        // Compares classes exactly, so a DetailItem and a CheckableDetailItem with the same id
        // count as different items.
        if (oldItem.getClass() != newItem.getClass()) {
            return false;
        }

        if (oldItem instanceof  DetailItem) {
            DetailItem oldDetailItem = (DetailItem) oldItem;
            DetailItem newDetailItem = (DetailItem) newItem;

            return oldDetailItem.getId() == newDetailItem.getId();
        }

        if (oldItem instanceof  IconItem) {
            IconItem oldIconItem = (IconItem) oldItem;
            IconItem newIconItem = (IconItem) newItem;

            return oldIconItem.getId() == newIconItem.getId();
        }

        if (oldItem instanceof MenuItem) {
            MenuItem oldMenuItem = (MenuItem) oldItem;
            MenuItem newMenuItem = (MenuItem) newItem;

            return oldMenuItem.getId() == newMenuItem.getId();
        }

        // Any two separators are treated as the same item, so areContentsTheSame then decides
        // whether the row needs rebinding.
        if (oldItem instanceof SeparatorItem) {
            return true;
        }

        return oldItem.equals(newItem);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        Object oldItem = oldItems.get(oldItemPosition);
        Object newItem = newItems.get(newItemPosition);

        return oldItem.equals(newItem);
    }


    /**
     * DiffUtil asks for a payload only for matched items whose contents differ. A non-null payload
     * lets the default item animator rebind the existing holder in place instead of crossfading.
     * This marker carries no data, so binders have nothing to read from it.
     */
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        Object oldItem = oldItems.get(oldItemPosition);
        Object newItem = newItems.get(newItemPosition);

        if (oldItem.getClass() != newItem.getClass()) {
            return null;
        }

        return new Object();
    }
}
