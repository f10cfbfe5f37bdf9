/*
 * Shows design items in one list and reports each tap to a Callback, chosen by the item's class.
 * It also keeps one marked index, sliderPosition, and redraws only the rows whose mark changes.
 * The caller owns the list and the callback, and this adapter keeps no state beyond the mark.
 */
package app.design.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.util.ViewUtil;
import h.a.s.q.u.icon.BadgeIcon;
import h.a.s.q.u.icon.BaseIcon;
import h.a.s.q.u.icon.SimpleIcon;
import h.a.s.q.u.icon.ToggleIcon;

import java.util.List;

/**
 * The designer's row of controls: each shows its icon, title and subtitle; a tap toggles a switch,
 * opens the slider of a value, or picks from a list. The item whose slider is open is marked.
 */
public class DesignItemAdapter extends RecyclerView.Adapter<DesignItemAdapter.Holder> {
    public interface Callback {
        void onSwitchToggled(ToggleIcon changedItem, int position);

        void onSliderAttached(BadgeIcon changedItem, int position);

        void onSpinnerItemSelected(SimpleIcon changedItem, int position);
    }

    /**
     * The children are read by index, so they must stay in the order onCreateViewHolder adds them:
     * icon, title, then subtitle.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView title;
        public final TextView subtitle;

        public Holder(LinearLayout view) {
            super(view);
            icon = (ImageView) view.getChildAt(0);
            title = (TextView) view.getChildAt(1);
            subtitle = (TextView) view.getChildAt(2);
        }
    }

    public List<BaseIcon> items;
    public Callback callback;
    /**
     * -1 means no item is marked.
     */
    public int sliderPosition = -1;

    public DesignItemAdapter(List<BaseIcon> items) {
        this.items = items;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public int getSliderPosition() {
        return sliderPosition;
    }

    /**
     * Only the row losing the mark and the row gaining it are redrawn. Passing -1 clears the mark.
     */
    public void setSliderPosition(int position) {
        int old = sliderPosition;
        sliderPosition = position;
        if (old >= 0) {
            notifyItemChanged(old);
        }
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    public void setItems(List<BaseIcon> items) {
        // The given list is kept as the adapter's own, so later changes to it show on the next
        // redraw.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        view.setPadding(0, ViewUtil.dpToPx(context, 8), 0, ViewUtil.dpToPx(context, 8));
        // Each row stacks a 32dp icon above two single-line texts, with 8dp of padding above and
        // below.
        int size = ViewUtil.dpToPx(context, 32);
        view.addView(new ImageView(context), new LinearLayout.LayoutParams(size, size));
        for (int i = 0; i < 2; i++) {
            TextView text = new TextView(context);
            text.setGravity(Gravity.CENTER);
            text.setSingleLine(true);
            view.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        BaseIcon item = items.get(position);
        holder.icon.setImageDrawable(item.getIcon());
        holder.title.setText(item.getTitle());
        holder.subtitle.setText(item.getSubtitle());
        // Any row other than the marked one is set back to transparent, which keeps recycled views
        // from keeping an old mark.
        holder.itemView.setBackgroundColor(position == sliderPosition ? 0x33000000 : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, and taps are ignored when no callback is set or
            // the holder has no position.
            int at = holder.getAdapterPosition();
            if (callback == null || at < 0) {
                return;
            }
            // The first matching type wins: toggle, then badge, then simple. An item of any other
            // type does nothing.
            if (item instanceof ToggleIcon) {
                callback.onSwitchToggled((ToggleIcon) item, at);
            } else if (item instanceof BadgeIcon) {
                callback.onSliderAttached((BadgeIcon) item, at);
            } else if (item instanceof SimpleIcon) {
                callback.onSpinnerItemSelected((SimpleIcon) item, at);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
