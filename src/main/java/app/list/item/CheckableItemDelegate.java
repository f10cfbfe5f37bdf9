/*
 * Binds CheckableDetailItem objects onto CheckItemView rows. createViewHolder builds the row once,
 * and bindViewHolder rewrites every visible property each time a holder is reused. Clicks are
 * forwarded to the actionListener inherited from ItemBinder, which is null-checked before use.
 */
package app.list.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.sections.ItemViewHolder;

import cache.ClickListener;

public class CheckableItemDelegate extends ItemBinder<CheckableDetailItem> {
    public CheckableItemDelegate() {
    }

    public CheckableItemDelegate(ItemActionListener<CheckableDetailItem> listener) {
        super(listener);
    }

    /**
     * The int id widens to long, so two items with the same id report the same row id.
     */
    @Override
    public long getItemId(CheckableDetailItem item) {
        return item.getId();
    }

    @Override
    public void bindViewHolder(final ItemViewHolder holder, final CheckableDetailItem item) {
        holder.setText2(CheckItemView.titleId, item.getLabel());
        holder.setText2(CheckItemView.subtitleId, item.getSubtitle());
        // The subtitle is hidden when it is either null or empty, because TextUtils.isEmpty is
        // true for both.
        holder.setVisible(CheckItemView.subtitleId, !TextUtils.isEmpty(item.getSubtitle()));
        holder.setChecked(CheckItemView.checkId, item.isChecked());

        View titleText  = holder.findView(CheckItemView.titleId);
        View subtitleText = holder.findView(CheckItemView.subtitleId);
        View checkBox = holder.findView(CheckItemView.checkId);

        // An active item is drawn at half opacity and its row is disabled. Both branches assign a
        // value, so a recycled holder never keeps the previous item's alpha or enabled state.
        titleText.setAlpha(item.isActive() ? 0.5F: 1F);
        subtitleText.setAlpha(item.isActive() ? 0.5F: 1F);
        checkBox.setAlpha((item.isActive() ? 0.5F: 1F));
        holder.itemView.setEnabled(!item.isActive());

        // Each bind replaces the previous listener. The item is the one captured at bind time,
        // while the position is read at click time.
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
        CheckItemView checkItemView = new CheckItemView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        checkItemView.setLayoutParams(params);
        return new ItemViewHolder(checkItemView);
    }
}
