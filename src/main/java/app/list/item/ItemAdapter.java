/*
 * A RecyclerView adapter that shows MenuItem entries in CheckItemView rows. The item's title goes
 * into the subtitle line, and its hidden and selected flags drive the check box. It keeps the list
 * object it is given, and setItems swaps that list and redraws every row. Clicks go to an optional
 * ItemClickListener, and the item is looked up again at click time.
 */
package app.list.item;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.sections.ItemViewHolder;

import cache.ClickListener;

import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {
    public interface ItemClickListener {
        void onItemClick(View view, int position, MenuItem menuItem);
    }

    public ItemClickListener listener;
    public List<MenuItem> items;

    public ItemAdapter(List<MenuItem> items) {
        this.items = items;
    }

    /**
     * Returns null instead of throwing for an out-of-range position, for example -1 or
     * items.size().
     */
    public MenuItem getItem(int position) {
        return position < 0 || position >= items.size()
                ? null : items.get(position);
    }

    /**
     * A linear scan that returns the first index whose id matches. Later duplicates are never
     * found, and a miss returns NO_POSITION.
     */
    public int indexOfId(int id) {
        int size = items.size();

        for (int i=0; i < size; i++) {
            if (items.get(i).getId() == id) {
                return i;
            }
        }

        return RecyclerView.NO_POSITION;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        final MenuItem item = items.get(position);
        holder.setText2(CheckItemView.titleId, item.getLabel());
        // The label fills the title slot, and the MenuItem title fills the subtitle slot.
        holder.setText2(CheckItemView.subtitleId, item.getTitle());

        holder.setVisible(CheckItemView.subtitleId, !TextUtils.isEmpty(item.getTitle()));
        // The box is shown only for hidden items and checked only when they are also selected. For
        // example, flags 6 shows a checked box, while flags 2 shows no box at all.
        holder.setChecked(CheckItemView.checkId, item.isHidden() && item.isSelected());
        holder.setVisible(CheckItemView.checkId, item.isHidden());

        // Disabled items (flag 1) are drawn half transparent and cannot be clicked. Both states
        // are written on each bind because holders are recycled.
        holder.itemView.setAlpha(item.isEnabled() ? 1F : 0.5F);
        holder.itemView.setEnabled(item.isEnabled());
        holder.itemView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                if (listener == null) return;
                // The position is read when the click happens, not when the row is bound, so a
                // moved row reports its current index. A click while the row is not laid out
                // yields NO_POSITION, and such a click is ignored.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                // Reads from the current list, so a click made after setItems reports the entry
                // from the new list.
                MenuItem item = items.get(position);
                listener.onItemClick(view, position, item);
            }
        });
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CheckItemView checkItemView = new CheckItemView(parent.getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        checkItemView.setLayoutParams(params);
        return new ItemViewHolder(checkItemView);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<MenuItem> items) {
        this.items = items;
        // With no per-item diff, this rebinds every visible row.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // RecyclerView uses this only when stable ids are enabled.
        return items.get(position).getId();
    }
}
