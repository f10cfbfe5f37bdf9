/*
 * Shows action items as single text rows, using each item's own id as the row id and its text as
 * the label; an italic flag picks the typeface of newly created rows.
 */
package d.h.g.list;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.support.common.IdRes;
import app.support.common.LayoutIds;

import java.util.List;

/**
 * 列表项
 */
public class ItemListAdapter extends ArrayAdapter<DialogBuilder.ActionItem> {

    /**
     * 列表项视图
     */
    public static class ItemViewHolder {

        /**
         * 控件
         */
        public TextView label;
    }

    public ItemListAdapter(Context context, List<DialogBuilder.ActionItem> items) {

        // Resource 0 is passed because getView inflates its own row layout rather than using the
        // ArrayAdapter's.
        super(context, 0, items);
    }

    // 设置斜体
    public void setItalic(boolean v) {

        italic = v;
    }

    @Override
    public long getItemId(int position) {
        DialogBuilder.ActionItem state = getItem(position);
        // A null item at this position gets the id -1.
        long id = state != null ? state.getId() : -1;
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DialogBuilder.ActionItem state = getItem(position);
        ItemViewHolder holder = null;
        if (convertView == null) {

            holder = new ItemViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(LayoutIds.textItem, parent, false);
            holder.label = convertView.findViewById(IdRes.text);
            // The typeface is set only when a row is first inflated and recycled rows keep theirs,
            // so setItalic affects only rows created after the call.
            holder.label.setTypeface(Typeface.defaultFromStyle(italic ? Typeface.ITALIC : Typeface.NORMAL));

            convertView.setTag(holder);
        } else {

            holder = (ItemViewHolder) convertView.getTag();
        }
        holder.label.setText(state.getText());
        return convertView;
    }

    // 是否斜体
    public boolean italic = false;
}
