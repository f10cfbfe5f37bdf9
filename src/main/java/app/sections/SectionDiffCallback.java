/*
 * Describes the change between two string lists to DiffUtil, matching items by string equality.
 * Because areContentsTheSame reports every matched pair as unchanged, matched strings produce no
 * change events and only insertions, removals and moves remain.
 */
package app.sections;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

public class SectionDiffCallback extends DiffUtil.Callback {


    public final List<String> oldItems;
    public final List<String> newItems;

    public SectionDiffCallback(List<String> oldItems, List<String> newItems) {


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
        String oldItem = oldItems.get(oldItemPosition);
        String newItem = newItems.get(newItemPosition);

        // A null entry in the old list throws NullPointerException here; equal duplicate strings
        // match each other.
        return oldItem.equals(newItem);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return true;
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        return new Object();
    }
}
