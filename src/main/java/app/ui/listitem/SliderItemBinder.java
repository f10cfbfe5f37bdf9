/*
 * Binds SliderItem rows to SliderItemView: sets the title and label, sizes the seek bar in steps,
 * and keeps the subtitle and the description's text size in step with the thumb. While dragging,
 * only the preview text changes; the chosen value reaches ValueListener once the touch ends. A row
 * tap goes to the inherited action listener.
 */
package app.ui.listitem;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.list.item.ItemBinder;
import cache.ClickListener;
import app.sections.ItemViewHolder;
import app.ui.util.ViewUtil;

import java.util.Locale;

public class SliderItemBinder extends ItemBinder<SliderItem> {

    public interface ValueListener {
        void onValueSelected(int value);
    }

    public ValueListener listener;

    @Override
    public long getItemId(SliderItem item) {
        // The item's id serves as the stable row id.
        return item.getId();
    }

    @Override
    public void bindViewHolder(final ItemViewHolder holder, final SliderItem item) {
        holder.setText2(SliderItemView.ID_TITLE, item.getTitle());

        final TextView subtitle = holder.findView(SliderItemView.ID_SUBTITLE);

        final TextView description = holder.findView(SliderItemView.ID_DESCRIPTION);
        description.setText(item.getLabel());

        final SeekBar seekBar = holder.findView(SliderItemView.ID_SEEKBAR);
        // The old listener, which holds the row's previous item, is removed before setMax can
        // clamp the progress and fire it.
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setMax(item.getMaxProgress());
        SeekBar.OnSeekBarChangeListener changeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is mapped back to a value, e.g. min 50, step 10 and progress 7 give
                // 120.
                progress = item.getMin() + progress * item.getStep();
                // The value acts as a percent of 14sp: 120 gives 1.2 times 14sp in pixels,
                // truncated to an int.
                int textSize = (int) ((double) progress
                        * ViewUtil.spToPx(seekBar.getContext(), 14) / 100.0);
                description.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                // Locale.ROOT keeps the formatted value independent of the device locale.
                subtitle.setText(String.format(Locale.ROOT, item.getFormat(), progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Reports once per drag, at release, recomputing the value from the final
                // progress.
                if (listener != null) {
                    listener.onValueSelected(item.getMin() + seekBar.getProgress() * item.getStep());
                }
            }
        };
        seekBar.setOnSeekBarChangeListener(changeListener);
        seekBar.setProgress(item.getProgress());
        // setProgress calls back only on a change, so the subtitle and description text size are
        // filled in for the bound value here, also when the progress stays the same.
        changeListener.onProgressChanged(seekBar, seekBar.getProgress(), false);

        // state
        holder.findView(SliderItemView.ID_TITLE).setAlpha(item.isActive() ? 0.5f : 1);
        // Like the title above, active items are dimmed to half alpha, and the row itself is
        // disabled too.
        holder.findView(SliderItemView.ID_SUBTITLE).setAlpha(item.isActive() ? 0.5f : 1);
        seekBar.setAlpha(item.isActive() ? 0.5f : 1);
        description.setAlpha(item.isActive() ? 0.5f : 1);
        holder.itemView.setEnabled(!item.isActive());

        // The click handler is replaced at each bind, so it always carries the current item.
        holder.itemView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                if (actionListener != null) {
                    actionListener.onItemAction(v, holder.getPosition(), item);
                }
            }
        });
    }

    @Override
    public ItemViewHolder createViewHolder(Context context, ViewGroup root) {
        SliderItemView itemView = new SliderItemView(context);
        itemView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        return new ItemViewHolder(itemView);
    }

    public void setListener(ValueListener listener) {
        this.listener = listener;
    }

}
