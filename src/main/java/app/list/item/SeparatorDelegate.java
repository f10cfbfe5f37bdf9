/*
 * Renders SeparatorItem entries as bold, coloured section headers. createViewHolder makes a bare
 * TextView the holder's root, and bindViewHolder writes the label straight into it. The two
 * methods must keep agreeing that itemView is a TextView.
 */
package app.list.item;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.builder.ViewAnchor;
import app.sections.ItemViewHolder;

import app.ui.util.ColorUtils;
import app.ui.util.ViewUtil;

import app.ColorRes;
import app.adapter.AdapterDelegate;

public class SeparatorDelegate extends AdapterDelegate<SeparatorItem, ItemViewHolder> {
    @Override
    public void bindViewHolder(ItemViewHolder holder, SeparatorItem item) {
        // The cast holds because the holder created below wraps the TextView directly. Wrapping it
        // in another layout would make this line throw a ClassCastException.
        TextView textView  = (TextView) holder.itemView;
        textView.setText(item.getLabel());
    }

    @Override
    public ItemViewHolder createViewHolder(Context context, ViewGroup parent) {
        // The padding is 16dp on the sides, 12dp above and 4dp below, which keeps the header
        // closer to the rows under it than to those above.
        TextView view = (TextView) new ViewAnchor<>(new TextView(context),
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT))
                .setPaddingHorizontal(ViewUtil.dpToPx(context, 16))
                .setPaddingTop(ViewUtil.dpToPx(context, 12))
                .setPaddingBottom(ViewUtil.dpToPx(context, 4))
                .apply(new ViewAnchor.ViewConsumer<TextView>() {
                    @Override
                    public void accept(TextView view) {
                        view.setTextColor(ColorUtils.getColor(context, ColorRes.headerText));
                        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13F);
                        view.setTypeface(Typeface.DEFAULT_BOLD);
                    }
                })
                .getView();

        return new ItemViewHolder(view);
    }
}
