/*
 * Binds DetailItem objects to DetailRowView rows. Because holders are reused, every bind writes
 * the text, subtitle visibility, background, opacity, enabled state and a click listener. The view
 * ids come from DetailRowView's static fields, so that class and this binder must change together.
 */
package app.list.item;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.sections.ItemViewHolder;

import app.ui.util.ColorUtils;
import app.ui.util.ViewUtil;

import app.ColorRes;
import app.DrawableRes;
import cache.ClickListener;

public class DetailItemDelegate extends ItemBinder<DetailItem> {
    public DetailItemDelegate() {
    }

    public DetailItemDelegate(ItemActionListener<DetailItem> listener) {
        super(listener);
    }

    @Override
    public long getItemId(DetailItem item) {
        return item.getId();
    }

    @Override
    public void bindViewHolder(final ItemViewHolder holder, final DetailItem item) {
        holder.setText2(DetailRowView.titleId, item.getLabel());
        holder.setText2(DetailRowView.subtitleId, item.getSubtitle());
        holder.setVisible(DetailRowView.subtitleId, !TextUtils.isEmpty(item.getSubtitle()));

        // Locked items get a solid colour drawable, and all others get the normal item background
        // back. Both branches set a background, so a recycled locked row does not stay coloured
        // when it is bound to an unlocked item.
        ViewUtil.setBackgroundCompat(holder.itemView, item.isLocked()
                ? new ColorDrawable(ColorUtils.getColor(holder.getContext(), ColorRes.lockedBackground))
                : ColorUtils.getDrawable(holder.getContext(), DrawableRes.itemBackground));

        View titleText  = holder.findView(DetailRowView.titleId);
        View subtitleText = holder.findView(DetailRowView.subtitleId);

        // Active items are drawn at half opacity and the row is disabled. A disabled view does not
        // perform clicks from touch, so the listener below will not fire for it.
        titleText.setAlpha(item.isActive() ? 0.5F: 1F);
        subtitleText.setAlpha(item.isActive() ? 0.5F: 1F);
        holder.itemView.setEnabled(!item.isActive());

        // The listener reads the adapter position when the click happens and passes the item
        // captured at bind time. Nothing happens when no listener is set.
        holder.itemView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                if (actionListener != null) {
                    actionListener.onItemAction(view, holder.getAdapterPosition(), item);
                }
            }
        });
    }

    @Override
    public ItemViewHolder createViewHolder(Context context, ViewGroup parent) {
        DetailRowView itemRowView = new DetailRowView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        itemRowView.setLayoutParams(params);
        return new ItemViewHolder(itemRowView);
    }
}
