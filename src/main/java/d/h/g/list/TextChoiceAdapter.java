/*
 * Displays strings as centered text rows and marks chosen rows with a highlight background instead
 * of a checkbox. Selection is held as a set of positions for multi-choice or as one position for
 * single-choice, and it comes from the constructor or the public fields. getView binds each row
 * through bindView, which reads that state, so recycled rows always match it.
 */
package d.h.g.list;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.support.common.ColorRes;
import app.support.common.IdRes;
import app.support.common.LayoutIds;

import java.util.HashSet;
import java.util.List;

/**
 * 文本选择。
 */
public class TextChoiceAdapter extends BaseAdapter {

    public static class TextViewHolder {

        public TextView label;

        public TextViewHolder(View convertView) {
            label = convertView.findViewById(IdRes.text);
            // Centering is applied once when the holder is made and stays with the recycled view.
            label.setGravity(Gravity.CENTER);
        }
    }

    public List<String> items;

    public TextChoiceAdapter(List<String> items, int[] checkedPositions, boolean multiChoice) {
        this.items = items;
        this.multiChoice = multiChoice;
        // Multi-choice copies all given positions into a set, so duplicates collapse;
        // single-choice keeps only the first, and a null or empty array leaves INVALID_POSITION.
        if (multiChoice) {
            this.checkedPositions = new HashSet<Integer>();
            for (int pos : checkedPositions){
                this.checkedPositions.add(pos);
            }
        } else {
            if (checkedPositions != null && checkedPositions.length > 0) {
                this.checkedPosition = checkedPositions[0];
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.textItem, parent, false);
            holder = new TextViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TextViewHolder) convertView.getTag();
        }
        bindView(holder, position);
        return convertView;
    }

    public final void bindView(TextViewHolder holder, int position) {

        if (holder == null) {
            return;
        }
        // The label is disabled, non-focusable and non-clickable so touches reach the list row
        // rather than the text view.
        holder.label.setEnabled(false);
        holder.label.setText(items.get(position));
        boolean checked = false;
        if (multiChoice) {
            checked = checkedPositions.contains(position);
        } else {
            checked = position == this.checkedPosition;
        }
        // Color 0 is fully transparent, so an unchecked row clears any highlight left on a
        // recycled view.
        holder.label.setBackgroundColor(checked ? holder.label.getResources().getColor(ColorRes.checkedBackground) : 0);
        holder.label.setFocusable(false);
        holder.label.setClickable(false);
    }

    /**
     * 是否多选
     */
    public boolean multiChoice;

    /**
     * 选中索引
     */
    public int checkedPosition = ListView.INVALID_POSITION;

    /**
     * 选中项
     */
    public HashSet<Integer> checkedPositions;
}
