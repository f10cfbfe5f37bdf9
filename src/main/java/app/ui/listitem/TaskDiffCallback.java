/*
 * Compares old and new lists of rule-list and menu rows, passing pairs that are not RuleList on to
 * MenuItemDiffCallback. A class mismatch is checked first, so the casts hold.
 */
package app.ui.listitem;

import app.filter.rule.RuleList;
import app.list.item.MenuItemDiffCallback;

import java.util.List;
import java.util.Objects;

public class TaskDiffCallback extends MenuItemDiffCallback {

    public TaskDiffCallback(List<?> oldItems, List<?> newItems) {
        super(oldItems, newItems);
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        final Object oldItem = oldItems.get(oldItemPosition);
        final Object newItem = newItems.get(newItemPosition);
        if (oldItem.getClass() != newItem.getClass()) {
            return false;
        }
        // Any two RuleList rows count as different items, even when their URLs match.
        if (oldItem instanceof RuleList) {
            return false;
        }
        return super.areItemsTheSame(oldItemPosition, newItemPosition);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        Object oldItem = oldItems.get(oldItemPosition);
        Object newItem = newItems.get(newItemPosition);

        if (oldItem.getClass() != newItem.getClass()) {
            return false;
        }

        if (oldItem instanceof RuleList) {
            // RuleList content compares by URL only; changes to the title, rule count or checked
            // state do not count.
            return Objects.equals(((RuleList) oldItem).getUrl(), ((RuleList) newItem).getUrl());
        }

        return super.areContentsTheSame(oldItemPosition, newItemPosition);
    }

}
