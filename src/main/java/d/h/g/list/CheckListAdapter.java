/*
 * Adapts a list of strings to checkbox rows and tracks which rows are checked. Multi-choice mode
 * keeps the checked positions in a set, and single-choice mode keeps one position. setupListView
 * attaches the adapter and routes row clicks into toggle, which updates the state and redraws only
 * the affected visible rows through holderAt and bindCheckbox; getView uses the same bindCheckbox,
 * so rows scrolled into view show the current state.
 */
package d.h.g.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import app.support.common.IdRes;
import app.support.common.LayoutIds;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 选项列表
 */
public class CheckListAdapter extends BaseAdapter {

    // 选项视图
    public static class CheckViewHolder {

        // 复选控件
        public CheckBox checkBox;

        public CheckViewHolder(View view){

            checkBox = view.findViewById(IdRes.checkBox);
        }
    }

    // 构造函数
    public CheckListAdapter(List<String> items, int[] checkedPositions, boolean multiChoice) {
        this.items = items;
        this.multiChoice = multiChoice;
        // In multi-choice mode every given position is copied into a set, so duplicates collapse;
        // in single-choice mode only the first entry is used, and a null or empty array leaves
        // INVALID_POSITION.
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

    // 点击切换
    public static void dispatchClick(CheckListAdapter adapter, AbsListView abslistView, int position) {

        adapter.toggle(abslistView, position);
    }

    // 可见位置的视图持有者，不可见时为 null
    public static CheckViewHolder holderAt(AbsListView abslistView, int position) {

        // Only on-screen rows have child views, and child indexes count from the first visible
        // row: with first = 10, position 12 is child 2. The child's tag is the holder that getView
        // stored.
        int first = abslistView.getFirstVisiblePosition();
        int last = abslistView.getLastVisiblePosition();
        if (position < first || position > last) {
            return null;
        }
        int visible = position - first;
        CheckViewHolder holder = (CheckViewHolder) abslistView.getChildAt(visible).getTag();
        return holder;
    }

    // 联接列表
    public void setupListView(AbsListView abslistView, final OnItemClickListener onItemClickListener, final OnItemLongClickListener onItemLongClickListener) {
        abslistView.setAdapter(this);
        abslistView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection is toggled and redrawn before the caller's listener runs, so that
                // listener already sees the new state.
                dispatchClick(CheckListAdapter.this, abslistView, position);
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(parent, view, position, id);
                }
            }

        });
        abslistView.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Long clicks never change the selection; without a listener they are not
                // consumed.
                boolean consume = false;
                if (onItemLongClickListener != null) {
                    consume = onItemLongClickListener.onItemLongClick(parent, view, position, id);
                }
                return consume;
            }

        });
    }

    // 子项数据
    public List<String> items;

    // 子项数量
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

    // 构建子项
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CheckViewHolder holder = null;
        if (convertView == null) {

            // A holder is made only for a newly inflated row and is stored as its tag, which both
            // the recycle branch and holderAt read back.
            convertView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.checkItem, parent, false);
            holder = new CheckViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CheckViewHolder) convertView.getTag();
        }
        bindCheckbox(holder, position);
        return convertView;
    }

    // 获取选项
    public int[] getCheckedPositions() {

        if (multiChoice) {

            // The set has no order, so the positions are copied out and sorted ascending: {5, 2}
            // gives [2, 5].
            int pos[] = new int[checkedPositions.size()];
            {
                Iterator<Integer> iterator = checkedPositions.iterator();
                int index = 0;
                while (iterator.hasNext()) {
                    pos[index] = iterator.next();
                    ++index;
                }
            }
            {
                Arrays.sort(pos);
            }
            return pos;
        }
        // Single-choice always returns one element, which is INVALID_POSITION (-1) when nothing is
        // checked.
        return new int[]{checkedPosition};
    }

    // 是否多选
    public boolean isMultiChoice() {

        return multiChoice;
    }

    // 刷新选项
    public void refreshItem(AbsListView abslistView, int position) {

        CheckViewHolder holder = holderAt(abslistView, position);
        if (holder != null) {
            bindCheckbox(holder, position);
        }
    }

    // 切换选项
    public final void toggle(AbsListView abslistView, int position) {

        // 多选
        if (multiChoice) {

            if (checkedPositions.contains(position)) {
                // position is boxed here, so this removes that value from the set, not an element
                // at an index.
                checkedPositions.remove(position);
            } else {
                checkedPositions.add(position);
            }
        }
        // 单选
        else {

            int oldChecked = checkedPosition;
            // Tapping the row that is already checked does nothing in single-choice, so a row
            // cannot be unchecked by clicking it.
            if (position == oldChecked) {
                return;
            }
            checkedPosition = position;
            // The previously checked row is redrawn to clear its mark; holderAt returns null when
            // that row is off screen or INVALID_POSITION, and then nothing is redrawn.
            refreshItem(abslistView, oldChecked);
        }
        refreshItem(abslistView, position);
    }

    /**
     * 复选表
     *
     * @param checkViewHolder 选择视图
     * @param position        选择位置
     */
    public final void bindCheckbox(CheckViewHolder checkViewHolder, int position) {
        if (checkViewHolder == null) {
            return;
        }
        // The checkbox is disabled, non-focusable and non-clickable so it never takes the touch;
        // the row click set up in setupListView does the toggling, and this method only mirrors
        // the state.
        checkViewHolder.checkBox.setEnabled(false);
        checkViewHolder.checkBox.setText(items.get(position));
        if (multiChoice) {
            checkViewHolder.checkBox.setChecked(checkedPositions.contains(position));
        } else {
            checkViewHolder.checkBox.setChecked(position == this.checkedPosition);
        }
        checkViewHolder.checkBox.setFocusable(false);
        checkViewHolder.checkBox.setClickable(false);
    }

    // 是否多选
    public boolean multiChoice;

    // 选中索引
    public int checkedPosition = ListView.INVALID_POSITION;

    // 多选集合
    public HashSet<Integer> checkedPositions;
}
