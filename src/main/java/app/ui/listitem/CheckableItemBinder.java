/*
 * Binds script entries (ScriptMeta) to check-item rows: a title, a hidden subtitle and a checkbox
 * that mirrors the enabled flag. Row taps go through the inherited click wiring, while checkbox
 * toggles go to a separate CheckedListener along with the row's adapter position.
 */
package app.ui.listitem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import app.script.model.ScriptMeta;
import app.list.item.CheckItemView;
import app.sections.ItemViewHolder;
import app.ui.util.ViewUtil;

/**
 * adapter item that can click and check
 */
public class CheckableItemBinder extends ClickableItemBinder<ScriptMeta> {

    /**
     * Receives the checkbox view, the position read when the box was toggled, the new checked
     * state and the bound item.
     */
    public interface CheckedListener {
        void onChecked(View checkBox, int lastPosition, boolean checked, ScriptMeta item);
    }

    /**
     * Null means toggles are dropped without notice.
     */
    public CheckedListener listener;

    @Override
    public void bindViewHolder(final ItemViewHolder holder, final ScriptMeta item) {
        super.bindClicks(holder, item);

        holder.setText2(CheckItemView.titleId, item.getName());

        // subtitle is hidden
        holder.setVisible(CheckItemView.subtitleId, false);

        // setup checkbox
        CheckBox checkBox = holder.findView(CheckItemView.checkId);
        ViewUtil.expandTouchArea(checkBox, ViewUtil.dpToPx(holder.getContext(), 24));
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setClickable(true);
        checkBox.setFocusable(true);
        // The listener is cleared before the state is set, so binding a recycled row does not
        // report a toggle against the item it showed before.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(item.isEnabled());
        checkBox.setOnCheckedChangeListener(
                (buttonView, isChecked) -> notifyListener(holder, item, buttonView, isChecked));

        // state
        boolean isEnable = !item.isIncomplete();
        // Incomplete scripts get half alpha on the title and checkbox, but the checkbox stays
        // clickable.
        holder.findView(CheckItemView.titleId).setAlpha(isEnable ? 1 : 0.5f);
        checkBox.setAlpha(isEnable ? 1 : 0.5f);
    }

    @Override
    public ItemViewHolder createViewHolder(Context context, ViewGroup root) {
        CheckItemView itemView = new CheckItemView(context);
        itemView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        return new ItemViewHolder(itemView);
    }

    public void setListener(CheckedListener listener) {
        this.listener = listener;
    }

    private void notifyListener(ItemViewHolder holder, ScriptMeta item, CompoundButton buttonView, boolean isChecked) {
        if (listener != null) {
            // The position is read at toggle time, not at bind time, so it follows later moves of
            // the row.
            listener.onChecked(buttonView, holder.getPosition(), isChecked, item);
        }
    }

}
