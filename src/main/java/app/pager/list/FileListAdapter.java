package app.pager.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ViewCompat;

import app.model.HistoryItem;
import app.util.FaviconUtil;
import app.web.url.UrlUtils;
import app.ui.util.ColorUtils;
import app.ui.util.DrawableUtils;
import app.ui.util.StringUtils;
import app.ui.util.ThemeUtils;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;

import mark.viaa.gp.R;

public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.ViewHolder> {
    /**
     * Owned list: setItems copies into it rather than keeping the caller's list.
     */
    public List<HistoryItem> items = new ArrayList<>();
    public ClickListener clickListener;
    public LongClickListener longClickListener;
    public TouchListener touchListener;
    public SelectionFilter selectionFilter;
    public boolean checkable = false;
    public boolean showSubtitle = false;
    /**
     * Drawables created on first bind and reused by every row that needs them.
     */
    public Drawable folderIcon = null;
    public Drawable fileIcon = null;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView subtitle;
        public final ImageView icon;
        public final ImageView handle;
        public final CheckBox checkBox;

        public ViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.f1);
            subtitle = (TextView) view.findViewById(R.id.ez);
            icon = (ImageView) view.findViewById(R.id.c6);
            handle = (ImageView) view.findViewById(R.id.c7);
            checkBox = (CheckBox) view.findViewById(R.id.an);
        }

        public CheckBox getCheckBox() {
            return checkBox;
        }

        public ImageView getHandle() {
            return handle;
        }

        public ImageView getIcon() {
            return icon;
        }

        public TextView getSubtitle() {
            return subtitle;
        }

        public TextView getTitle() {
            return title;
        }
    }

    public void setItems(List<HistoryItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Position may equal the size, which appends; e.g. with 3 items 3 is accepted, while 4 or -1
     * is silently ignored.
     */
    public void insertItem(int position, HistoryItem item) {
        if (position < 0 || position > items.size()) {
            return;
        }
        items.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Both positions must be valid before the move; with withNotify false the list still changes
     * but the RecyclerView is not told, so the caller must notify it.
     */
    public void moveItem(int fromPosition, int toPosition, boolean withNotify) {
        if (fromPosition < 0 || fromPosition >= items.size() || toPosition < 0 || toPosition >= items.size()) {
            return;
        }
        HistoryItem moved = items.remove(fromPosition);
        items.add(toPosition, moved);
        if (withNotify) {
            notifyItemMoved(fromPosition, toPosition);
        }
    }

    public void removeItem(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        items.remove(position);
        notifyItemRemoved(position);
    }

    public void setTouchListener(TouchListener l) {
        this.touchListener = l;
    }

    public void setSelectionFilter(SelectionFilter f) {
        this.selectionFilter = f;
    }

    public void setClickListener(ClickListener l) {
        this.clickListener = l;
    }

    public void setLongClickListener(LongClickListener l) {
        this.longClickListener = l;
    }

    public void setCheckable(boolean value) {
        this.checkable = value;
    }

    public void setShowSubtitle(boolean value) {
        this.showSubtitle = value;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.a2, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        HistoryItem item = items.get(position);
        Context context = holder.getIcon().getContext();
        String title = StringUtils.truncate(item.getTitle(), 256);
        holder.getTitle().setText(title);

        // Folder rows get a formatted content description built from the title; for other rows it
        // is cleared, so a reused view keeps no stale text.
        boolean isFolder = item.getUrl().startsWith("folder://");
        holder.getTitle().setContentDescription(isFolder ? context.getString(R.string.em, title) : null);

        // The subtitle shows the URL only when enabled and non-empty; otherwise it is GONE, so it
        // takes no space.
        if (showSubtitle && item.getUrl() != null && !item.getUrl().isEmpty()) {
            holder.getSubtitle().setText(item.getUrl());
            holder.getSubtitle().setVisibility(View.VISIBLE);
        } else {
            holder.getSubtitle().setVisibility(View.GONE);
        }

        if (isFolder) {
            // The folder icon is created and tinted once, then shared by all folder rows.
            if (folderIcon == null) {
                folderIcon = ColorUtils.getDrawable(context, R.drawable.bv);
                DrawableUtils.tint(folderIcon, ThemeUtils.getThemeColor(context, R.attr.a2));
            }
            holder.getIcon().setImageDrawable(folderIcon);
        } else {
            String domain = UrlUtils.getDomainName(item.getUrl());
            Uri faviconUri = FaviconUtil.getFaviconUri(context, domain);
            Timber.d("domain name: %s, uri: %s", domain, faviconUri);
            // A missing favicon falls back to the shared file icon, created and tinted on first
            // need.
            if (faviconUri != null) {
                holder.getIcon().setImageURI(faviconUri);
            } else {
                if (fileIcon == null) {
                    fileIcon = ColorUtils.getDrawable(context, R.drawable.bb);
                    DrawableUtils.tint(fileIcon, ThemeUtils.getThemeColor(context, R.attr.a2));
                }
                holder.getIcon().setImageDrawable(fileIcon);
            }
        }
        // The icon is left out of accessibility, so the row is announced by its title.
        ViewCompat.setImportantForAccessibility(holder.getIcon(), View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        // The lambdas capture the holder, not the position, so listeners can read the holder's
        // current position when the event fires.
        holder.itemView.setOnClickListener(v -> onItemClick(holder, v));
        holder.itemView.setOnLongClickListener(v -> onItemLongClick(holder, v));

        // Drag handle and check box are only shown for non-folder items in checkable mode
        int visibility = isFolder || !checkable ? View.GONE : View.VISIBLE;
        holder.getHandle().setVisibility(visibility);
        // The touch listeners are set even when the handle is hidden, so they take effect once the
        // row becomes checkable.
        holder.getHandle().setOnTouchListener((v, event) -> onHandleTouch(holder, v, event));
        holder.getIcon().setOnTouchListener((v, event) -> onThumbTouch(isFolder, holder, v, event));

        holder.getCheckBox().setVisibility(visibility);
        // The check box is neither clickable nor focusable, so taps go to the row's click
        // listener; without a filter it shows unchecked. Outside checkable mode it is hidden and
        // its checked state is not touched.
        if (this.checkable) {
            holder.getCheckBox().setClickable(false);
            holder.getCheckBox().setFocusable(false);
            boolean accept = selectionFilter != null &&
                    selectionFilter.accept(position, item);
            holder.getCheckBox().setChecked(accept);
        }
    }

    private void onItemClick(ViewHolder viewHolder, View view) {
        if (clickListener != null) {
            clickListener.onClick(view, viewHolder);
        }
    }

    /**
     * Reports ACTION_DOWN to the touch listener and returns false, so the event is not consumed
     * and other handling still sees it.
     */
    private boolean onHandleTouch(ViewHolder holder, View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && touchListener != null) {
            touchListener.onTouch(holder);
        }
        return false;
    }

    /**
     * Like onHandleTouch, but folder icons never report touches.
     */
    private boolean onThumbTouch(boolean isFolder, ViewHolder holder, View v, MotionEvent event) {
        if (isFolder) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && touchListener != null) {
            touchListener.onTouch(holder);
        }
        return false;
    }

    private boolean onItemLongClick(ViewHolder viewHolder, View view) {
        // Returns false when no listener is set, so the long press is not consumed.
        return longClickListener != null && longClickListener.onLongClick(view, viewHolder);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface TouchListener {
        void onTouch(RecyclerView.ViewHolder holder);
    }

    public interface SelectionFilter {
        boolean accept(int position, HistoryItem item);
    }

    public interface ClickListener {
        void onClick(View view, RecyclerView.ViewHolder holder);
    }

    public interface LongClickListener {
        boolean onLongClick(View view, RecyclerView.ViewHolder holder);
    }
}
