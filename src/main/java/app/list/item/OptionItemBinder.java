/*
 * Builds a padded, themed TextView row once per holder. On each bind it rewrites the label, the
 * start icon and the tap handler, so a reused row keeps nothing from an earlier item. A tap hands
 * the view, the current position and the item to the binder's listener.
 */
package app.list.item;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.AttrRes;
import app.DrawableRes;
import app.sections.ItemViewHolder;
import app.ui.util.ColorUtils;
import app.ui.util.ThemeUtils;
import app.ui.util.ViewUtil;

/**
 * Binds IconItem rows: the icon before the label; a tap reports the item.
 */
public class OptionItemBinder extends ItemBinder<IconItem> {

    @Override
    public long getItemId(IconItem item) {
        // The item's own id serves as the row's stable id.
        return item.getId();
    }

    @Override
    public ItemViewHolder createViewHolder(Context context, ViewGroup parent) {
        TextView view = new TextView(context);
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        int h = ViewUtil.dpToPx(context, 16);
        int v = ViewUtil.dpToPx(context, 20);
        view.setPadding(h, v, h, v);
        view.setGravity(Gravity.CENTER_VERTICAL);
        // The icon gap reuses the horizontal padding, so the icon sits as far from the label as
        // the row's edges.
        view.setCompoundDrawablePadding(h);
        view.setTextColor(ThemeUtils.getThemeColor(context, AttrRes.textColorPrimary));
        ViewUtil.setBackgroundCompat(view, ColorUtils.getDrawable(context, DrawableRes.itemBackground));
        return new ItemViewHolder(view);
    }

    @Override
    public void bindViewHolder(final ItemViewHolder holder, final IconItem item) {
        TextView view = (TextView) holder.itemView;
        view.setText(item.getLabel());
        // Using the relative start slot puts the icon on the right in right-to-left layouts.
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIcon(), null, null, null);
        view.setOnClickListener(v -> {
            if (actionListener != null) {
                // The position is read at tap time, not bind time, so it reflects moves since
                // binding; when no listener is set, the tap does nothing.
                actionListener.onItemAction(v, holder.getAdapterPosition(), item);
            }
        });
    }
}
