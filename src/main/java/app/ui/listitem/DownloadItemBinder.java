/*
 * Binds rule lists to check-item rows: a title, a subtitle built from the rule count and the
 * file's age, and a checkbox set from the item's checked flag.
 */
package app.ui.listitem;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.util.FileUtils;
import app.util.TimeUtils;

import app.filter.rule.RuleList;
import app.list.item.CheckItemView;
import app.sections.ItemViewHolder;

import mark.viaa.gp.R;

/**
 * binder for rule list items
 */
public class DownloadItemBinder extends ClickableItemBinder<RuleList> {

    @Override
    public void bindViewHolder(ItemViewHolder holder, RuleList item) {
        super.bindClicks(holder, item);
        Context context = holder.getContext();
        int titleId = CheckItemView.titleId;
        TextView titleView = holder.findView(titleId);
        // A middle ellipsis keeps both the start and the end of a long title or URL visible.
        titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        String title = item.getTitle();
        if (title == null || title.isEmpty()) {
            title = item.getUrl();
            int idx = title.indexOf("://");
            if (idx >= 0) {
                title = title.substring(idx + 3);
            }
        }
        holder.setText2(titleId, title);
        long lastModified = FileUtils.getLastModified(item.getFilePath());
        // The rule count is both the plural quantity and the format argument.
        String filterText = context.getResources().getQuantityString(
                R.plurals.b, item.getRuleCount(), item.getRuleCount());
        // A last-modified time of 0 selects a fixed string instead of a relative age.
        String timeText = lastModified == 0 ?
                context.getString(R.string.i1) :
                context.getString(R.string.t7, TimeUtils.getTimeAgo(context, lastModified));
        holder.setText2(CheckItemView.subtitleId,
                context.getString(R.string.hd, filterText, timeText));
        holder.setChecked(CheckItemView.checkId, item.isChecked());
    }

    @Override
    public ItemViewHolder createViewHolder(Context context, ViewGroup root) {
        CheckItemView itemView = new CheckItemView(context);
        itemView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        return new ItemViewHolder(itemView);
    }
}
