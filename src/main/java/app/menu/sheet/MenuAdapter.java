/*
 * Builds and fills the grid cells of a menu sheet from a list of MenuItem values. createItemView
 * makes one ImageTextView per cell with fixed padding, text size and icon size, and bindItem then
 * sets the cell's label, puts its icon above the text, tints it by checked state and dims it by
 * enabled state, while getItemId exposes each item's own id.
 */
package app.menu.sheet;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valmeno.support.widget.ImageTextView;

import app.builder.ViewAnchor;
import app.sections.BaseListAdapter;
import app.sections.ItemViewHolder;
import app.ui.util.ColorUtils;
import app.ui.util.ThemeUtils;
import app.ui.util.ViewUtil;

import java.util.List;

import mark.viaa.gp.R;

public class MenuAdapter extends BaseListAdapter<MenuItem> {

    public MenuAdapter(List<MenuItem> items) {
        super(items);
    }


    @Override
    public View createItemView(Context context, ViewGroup parent) {
        // Width -1 is MATCH_PARENT and height -2 is WRAP_CONTENT, so each cell spans its grid
        // column and grows with its two lines of text.
        return new ViewAnchor<>(new ImageTextView(context),
                new FrameLayout.LayoutParams(-1, -2))
                .setBackground(ColorUtils.getDrawable(context, R.drawable.r))
                .setPaddingVertical(ViewUtil.dpToPx(context, 15f))
                .setPaddingHorizontal(ViewUtil.dpToPx(context, 5f))
                .apply((ImageTextView p) -> {
                    p.setCompoundDrawablePadding(ViewUtil.dpToPx(context, 12f));
                    // Unit 2 is scaled pixels, so the label follows the user's font scale.
                    p.setTextSize(2, 11f);
                    p.setDrawableSize(ViewUtil.dpToPx(context, 20f),
                            ViewUtil.dpToPx(context, 20f));
                    p.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    // Exactly two lines are reserved and longer labels end in an ellipsis, so
                    // every cell has the same height.
                    p.setLines(2);
                    p.setMaxLines(2);
                    p.setEllipsize(TextUtils.TruncateAt.END);
                }).getView();
    }

    @Override
    public void bindItem(ItemViewHolder holder, MenuItem data, int adapterPos) {
        Context context = holder.itemView.getContext();
        ImageTextView itemView = (ImageTextView) holder.itemView;
        itemView.setText(data.getLabel());
        int fgColor;
        // A checked item uses one fixed color for both icon tint and text; an unchecked one takes
        // two separate theme attributes, one for the icon and one for the text.
        if (data.isChecked()) {
            fgColor = ColorUtils.getColor(context,
                    R.color.v);
            itemView.setDrawableTint(fgColor);
        } else {
            itemView.setDrawableTint(ThemeUtils.getThemeColor(context,
                    R.attr.a2));
            fgColor = ThemeUtils.getThemeColor(context,
                    R.attr.a4);
        }
        itemView.setTextColor(fgColor);
        // The icon goes in the top slot, above the label; disabled items are made non-clickable
        // and drawn at half opacity.
        itemView.setCompoundDrawables(null, data.getIcon(), null, null);
        itemView.setEnabled(data.isEnabled());
        itemView.setAlpha(data.isEnabled() ? 1f : 0.5f);
    }

    @Override
    public long getItemId(int adapterPos) {
        // A position for which getItem yields null reports -1 instead of an item id.
        return getItem(adapterPos) == null ? -1 : getItem(adapterPos).getId();
    }
}
