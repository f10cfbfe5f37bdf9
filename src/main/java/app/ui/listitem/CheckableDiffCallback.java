package app.ui.listitem;

import app.script.model.ScriptMeta;
import app.list.item.MenuItemDiffCallback;

import java.util.List;
import java.util.Objects;

public class CheckableDiffCallback extends MenuItemDiffCallback {
    public CheckableDiffCallback(List<?> oldItems, List<?> newItems) {
        super(oldItems, newItems);
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        final Object oldItem = oldItems.get(oldItemPosition);
        final Object newItem = newItems.get(newItemPosition);
        if (oldItem.getClass() != newItem.getClass()) {
            return false;
        }
        // A script row is the same item while its id is the same.
        if (oldItem instanceof ScriptMeta) {
            return ((ScriptMeta) oldItem).getId() == ((ScriptMeta) newItem).getId();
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

        // A script row's contents are the same only if its name, enabled flag and incomplete flag
        // all match, so toggling any of them yields a change of that row.
        if (oldItem instanceof ScriptMeta) {
            return ((ScriptMeta) oldItem).isEnabled() == ((ScriptMeta) newItem).isEnabled() &&
                    ((ScriptMeta) oldItem).isIncomplete() == ((ScriptMeta) newItem).isIncomplete() &&
                    Objects.equals(((ScriptMeta) oldItem).getName(), ((ScriptMeta) newItem).getName());
        }
        return super.areContentsTheSame(oldItemPosition, newItemPosition);
    }

}
