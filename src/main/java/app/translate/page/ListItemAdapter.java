/*
 * Binds each Tab to a row: the title (or the URL when the title is empty), a bold special colour
 * for the front tab, and the favicon or a shared default icon. Two extra callbacks reach the
 * owner. A tap on the c5 view reports the row's adapter position through IconClickListener, and a
 * touch-down on the favicon view reports the holder through DragStartListener so the owner can
 * start a manual drag.
 */
package app.translate.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.sections.ItemViewAdapter;
import app.sections.ItemViewHolder;
import app.sections.ViewProvider;

import app.icons.IconResolver;

import app.tabs2.Tab;

import app.ui.util.DrawableUtils;
import app.ui.util.ThemeUtils;
import app.ui.util.ColorUtils;

import java.util.List;

import mark.viaa.gp.R;

public class ListItemAdapter extends ItemViewAdapter<Tab> {
    public DragStartListener dragStartListener = null;
    public IconClickListener iconClickListener = null;
    /**
     * Built on the first bind and then reused for every row without a favicon.
     */
    public Drawable defaultIcon = null;

    public interface DragStartListener {
        public void onDragStart(RecyclerView.ViewHolder holder);
    }

    public interface IconClickListener {
        public void onIconClick(int position);
    }

    @SuppressLint("WrongConstant")
    public ListItemAdapter(List<Tab> items) {
        super(ViewProvider.ofLayout(R.layout.a9), items);
    }

    public void setIconClickListener(IconClickListener clickListener) {
        iconClickListener = clickListener;
    }

    public void setDragStartListener(DragStartListener startListener) {
        dragStartListener = startListener;
    }

    private void onIconClicked(ItemViewHolder holder, View v) {
        if (iconClickListener != null) {
            // Reads the holder's current adapter position rather than the position given to
            // bindItem, so the value stays right after rows move without a rebind.
            iconClickListener.onIconClick(holder.getAdapterPosition());
        }
    }

    private boolean onItemTouch(ItemViewHolder holder, View v, MotionEvent event) {
        // Only ACTION_DOWN starts a drag. Returning false leaves the event to normal touch
        // handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN && dragStartListener != null) {
            dragStartListener.onDragStart(holder);
        }
        return false;
    }

    @Override
    public void bindItem(ItemViewHolder holder, final Tab tab, final int position) {
        Context context = holder.itemView.getContext();
        if (defaultIcon == null) {
            Drawable icon = IconResolver.resolveIcon(context, R.drawable.d5, context.getString(R.string.r7));
            defaultIcon = DrawableUtils.tint(icon, ThemeUtils.getThemeColor(context, R.attr.a2));
        }
        TextView titleView = (TextView) holder.findView(R.id.f0);
        String title = tab.getTitle();
        // TextUtils.isEmpty also treats null as empty, so a null title falls back to the URL.
        titleView.setText(TextUtils.isEmpty(title) ? tab.getUrl() : title);

        int textColor;
        // Both branches set typeface and colour because holders are recycled and could keep a
        // previous tab's bold styling.
        if (tab.isFront()) {
            titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textColor = ColorUtils.getColor(context, R.color.v);
        } else {
            titleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            textColor = ThemeUtils.getThemeColor(context, R.attr.a4);
        }

        titleView.setTextColor(textColor);

        Bitmap favicon = tab.getFavicon();
        // Both branches set the image so a recycled holder never keeps the favicon of a previous
        // tab.
        if (favicon != null) {
            holder.setImageBitmap(R.id.c6, favicon);
        } else {
            holder.setImageDrawable(R.id.c6, defaultIcon);
        }

        // The listeners are set again on every bind, replacing those from the holder's previous
        // item.
        holder.setOnClickListener(R.id.c5, v -> onIconClicked(holder, v));
        holder.findView(R.id.c6).setOnTouchListener((v, event) -> onItemTouch(holder, v, event));
    }
}
