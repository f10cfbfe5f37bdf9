/*
 * Tracks which list positions are selected while a selection mode is active, and reports count
 * changes and mode changes to one listener. Leaving the active mode clears the selection.
 * moveSelection remaps the stored positions when an item is dragged from one place to another, so
 * the same items stay selected.
 */
package d.h.g.selection;

import java.util.Arrays;
import java.util.HashSet;

/**
 * 选择状态跟踪
 */
public class SelectionTracker {

    /**
     * 选择改变通知
     */
    public interface SelectionListener {

        /**
         * 选取通知
         * @param count 选取数
         */
        void onCountChanged(int count);

        /**
         * 激活通知
         * @param active true 为激活
         */
        void onActiveChanged(boolean active);
    }

    // 数量
    public int size() {

        // 项数
        return selected.size();
    }

    // 选中项
    public int[] toArray(boolean sort) {

        // 选中
        int[] selection = new int[selected.size()];
        // The set has no order, so the array is filled in iteration order and sorted only when
        // asked.
        int i = 0;
        for (int pos : selected) {
            selection[i] = pos;
            ++i;
        }
        // 降序排列
        if (sort) {

            Arrays.sort(selection);
            // The loop swaps from both ends inward to turn the ascending sort into descending: [1,
            // 4, 7] becomes [7, 4, 1], and the middle of an odd length stays put.
            int n = selection.length - 1;
            for (int j = 0; j < n; ++j) {
                int t = selection[j];
                selection[j] = selection[n];
                selection[n] = t;
                --n;
            }
        }
        return selection;
    }

    // 是否激活
    public boolean isActive() {
        return active;
    }

    // 是否选择
    public boolean isSelected(int position) {

        // position 选择项
        return selected.contains(position);
    }

    /**
     * 多选拖动
     * @param from 起始项
     * @param to 目标项
     */
    public void moveSelection(int from, int to) {

        // 拖动条件
        if (from == to || selected.isEmpty()) {

            return;
        }

        // 总选
        int[] selection = toArray(false);

        // 矫正
        if (from > to) {

            // Moving up: the dragged item lands at to, and each selected position in [to, from -
            // 1] grows by one, so {2, 5} with from 5 and to 1 becomes {1, 3}.
            for (int i = 0; i < selection.length; ++i) {
                if (selection[i] < to || selection[i] > from) {
                    continue;
                } else if (selection[i] == from) {
                    selection[i] = to;
                } else {
                    ++selection[i];
                }
            }
        } else if (to > from) {

            // Moving down: each selected position in [from + 1, to] drops by one, so {1, 3, 6}
            // with from 1 and to 4 becomes {4, 2, 6}.
            for (int i = 0; i < selection.length; ++i) {
                if (selection[i] < from || selection[i] > to) {
                    continue;
                } else if (selection[i] == from) {
                    selection[i] = to;
                } else {
                    --selection[i];
                }
            }
        }
        // 选中
        {
            // The remapping keeps the count the same, so no listener call is made.
            selected.clear();

            for (int value : selection) {
                selected.add(value);
            }
        }
    }

    /**
     * 选中区间
     * @param from 起始项
     * @param to 目标项
     */
    public void selectRange(int from, int to) {

        // to is exclusive, so selectRange(2, 5) adds 2, 3 and 4; positions already selected stay
        // in the set once.
        for (int i = from; i < to; ++i) {

            selected.add(i);
        }

        // 选中通知
        listener.onCountChanged(selected.size());
    }

    /**
     * 切换选择
     * @param position 目标项
     * @return true/false
     */
    public boolean toggle(int position) {

        // 判断
        boolean action = !isSelected(position);

        // 切换
        if (action) {

            selected.add(position);
        } else {

            // position is boxed, so the value is removed, not an index.
            selected.remove(position);
        }

        // 通知
        if (null != listener) {

            listener.onCountChanged(selected.size());
        }
        return action;
    }

    /**
     * 增加选择改变通知
     * @param listener 通知
     */
    public void setListener(SelectionListener listener) {

        // listener 监听
        this.listener = listener;
    }

    /**
     * 设置为激活状态
     * @param active 是否激活
     */
    public void setActive(boolean active) {

        // 是否改变
        if (this.active == active) {

            return;
        }

        // 状态
        this.active = active;

        // 退出
        if (!active) {

            // Deactivating drops every selection, and only onActiveChanged is sent, not
            // onCountChanged.
            selected.clear();
        }

        // 通知
        if (null != listener) {

            listener.onActiveChanged(active);
        }
    }

    /**
     * 撤销区间
     * @param from 起始项
     * @param to 目标项
     */
    public void deselectRange(int from, int to) {

        // Uses the same half-open range as selectRange; positions that are not selected are
        // ignored.
        for (int i = from; i < to; ++i) {

            selected.remove(i);
        }

        // 选中通知
        listener.onCountChanged(selected.size());
    }

    public SelectionTracker() {
    }

    // 激活
    public boolean active = false;

    // 选中项
    public final HashSet<Integer> selected = new HashSet<>();

    // 监听器
    public SelectionListener listener = null;
}
