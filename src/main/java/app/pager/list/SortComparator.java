package app.pager.list;

import com.github.promeg.pinyinhelper.Pinyin;

import app.model.HistoryItem;

import java.util.Comparator;

public class SortComparator implements Comparator<HistoryItem> {
    public int sortMode;

    public SortComparator(int sortMode) {
        this.sortMode = sortMode;
    }

    public static SortComparator create(int sortMode) {
        return new SortComparator(sortMode);
    }

    @Override
    public int compare(HistoryItem item1, HistoryItem item2) {
        boolean is1Folder = item1.isFolderUrl();
        boolean is2Folder = item2.isFolderUrl();
        int result = 0;

        if (is1Folder || is2Folder) {
            // Folders go first, the parent folder entry before all others
            if (!is1Folder) {
                return 1;
            }
            if (!is2Folder) {
                return -1;
            }
            boolean parent1 = "folder://".equals(item1.getUrl());
            boolean parent2 = "folder://".equals(item2.getUrl());
            if (parent1) {
                return -1;
            }
            if (parent2) {
                return 1;
            }
        } else {
            switch (sortMode) {
                case 1:
                    // Descending: with orders 5 and 3, 3 - 5 = -2, so the item with order 5 sorts
                    // first.
                    result = item2.getOrder() - item1.getOrder();
                    break;
                case 2:
                    // Ordered by title only
                    break;
                default:
                    result = item1.getOrder() - item2.getOrder();
                    break;
            }
        }

        // Reached with 0 for two non-parent folders, for mode 2 and for equal orders.
        if (result == 0) {
            String pinyin1 = Pinyin.toPinyin(item1.getTitle().toUpperCase(), "");
            String pinyin2 = Pinyin.toPinyin(item2.getTitle().toUpperCase(), "");
            return pinyin1.compareTo(pinyin2);
        }
        return result;
    }

    /**
     * Returns true only when the mode changed, so callers can skip re-sorting when it did not.
     */
    public boolean updateMode(int sortMode) {
        if (this.sortMode == sortMode) {
            return false;
        }

        this.sortMode = sortMode;
        return true;
    }
}
