/*
 * Builds, in code, a vertical card holding an icon, a title, a subtitle and a row of two buttons,
 * and fills it from an ActionItem at each bind. The first button's clicks go to configListener and
 * the second's to checkNowListener. Both listeners are read when the click happens, so they can be
 * set after binding, and a null listener makes that click do nothing. The view ids are static and
 * generated once, so every card reuses the same ids and each lookup works within one card.
 */
package lib.ui.common.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.list.item.ItemActionListener;
import app.list.item.ItemBinder;
import app.sections.ItemViewHolder;
import app.ui.util.ViewUtil;

/**
 * Binds an ActionItem to a card whose buttons report to the config and check-now listeners.
 */
public class ActionItemDelegate extends ItemBinder<ActionItem> {
    /**
     * Each id is generated once per class load and appears once per card, so findViewById inside a
     * card finds exactly the view it names.
     */
    public static final int iconId = ViewUtil.generateViewId();
    public static final int titleId = ViewUtil.generateViewId();
    public static final int subtitleId = ViewUtil.generateViewId();
    public static final int actionId = ViewUtil.generateViewId();
    public static final int checkId = ViewUtil.generateViewId();

    public ItemActionListener<ActionItem> configListener;
    public ItemActionListener<ActionItem> checkNowListener;

    public void setConfigListener(ItemActionListener<ActionItem> listener) {
        configListener = listener;
    }

    public void setCheckNowListener(ItemActionListener<ActionItem> listener) {
        checkNowListener = listener;
    }

    @Override
    public long getItemId(ActionItem item) {
        // The item's own id is the row's stable id, so the list can keep a card with its item
        // across updates.
        return item.getId();
    }

    @Override
    public ItemViewHolder createViewHolder(Context context, ViewGroup parent) {
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        int padding = ViewUtil.dpToPx(context, 16F);
        card.setPadding(padding, padding, padding, padding);
        card.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView icon = new ImageView(context);
        icon.setId(iconId);
        card.addView(icon);
        for (int id : new int[]{titleId, subtitleId}) {
            TextView text = new TextView(context);
            text.setId(id);
            card.addView(text);
        }
        LinearLayout buttons = new LinearLayout(context);
        for (int id : new int[]{actionId, checkId}) {
            Button button = new Button(context);
            button.setId(id);
            buttons.addView(button);
        }
        card.addView(buttons);
        ((Button) card.findViewById(checkId)).setText(mark.viaa.gp.R.string.sync_now);
        return new ItemViewHolder(card);
    }

    @Override
    public void bindViewHolder(final ItemViewHolder holder, final ActionItem item) {
        holder.setImageDrawable(iconId, item.icon);
        holder.setText2(titleId, item.getLabel());
        holder.setText2(subtitleId, item.subtitle);
        holder.setText2(actionId, item.actionText);
        // Showing and enabling are separate: checkShown decides whether the button is there, and
        // checkEnabled decides whether a shown button can be pressed.
        holder.setVisible(checkId, item.checkShown);
        holder.findView(checkId).setEnabled(item.checkEnabled);
        // The position is read at click time rather than at bind, so a row that moved since
        // binding reports where it is now, together with the item it was bound to.
        holder.setOnClickListener(actionId, v -> {
            if (configListener != null) configListener.onItemAction(v, holder.getAdapterPosition(), item);
        });
        holder.setOnClickListener(checkId, v -> {
            if (checkNowListener != null) checkNowListener.onItemAction(v, holder.getAdapterPosition(), item);
        });
    }
}
