/*
 * Tracks section headers over a flat list of totalSize items: startIndexList holds each section's
 * first index in ascending order, and titleList the matching titles at the same positions. A
 * section runs to the next start, or to totalSize for the last. setTotalSize must come before
 * addSection, which rejects starts at or past totalSize. shiftForInsert, insertSection and
 * removeSectionAt keep starts and size in step as items change.
 */
package h.a.r.section;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class SectionHeaderHelper {
    public final List<Integer> startIndexList = new ArrayList<>();
    public final List<String> titleList = new ArrayList<>();
    public int totalSize;

    /**
     * Rejects a start outside 0..totalSize-1 or already present; otherwise inserts before the
     * first larger start.
     */
    public boolean addSection(int startIndex, @NonNull String title) {
        if (startIndex >= 0 && startIndex < totalSize) {
            int insertPos = this.startIndexList.size();
            for (int i = 0; i < this.startIndexList.size(); i++) {
                final int cur = this.startIndexList.get(i);
                if (startIndex == cur) {
                    return false;
                } else if (startIndex < cur) {
                    insertPos = i;
                    break;
                }
            }
            this.startIndexList.add(insertPos, startIndex);
            this.titleList.add(insertPos, title);
            return true;
        }
        return false;
    }

    public boolean shiftForInsert(int insertIndex) {
        // insertIndex may equal totalSize, an append. totalSize grows before findSectionIndex runs
        // because that lookup rejects positions at or past totalSize. Example: starts [0,3,5],
        // size 8, insert at 4 gives size 9 and [0,3,6].
        if (!startIndexList.isEmpty() && insertIndex >= 0 && insertIndex <= totalSize) {
            // 找到插入数据属于的分区的前一个分区，前一个分区的起始索引不变，其后的分区的起始索引+1
            totalSize += 1;
            for (int preSectionIndex = findSectionIndex(insertIndex), i = preSectionIndex + 1, len = startIndexList.size(); i < len; ++i) {
                startIndexList.set(i, startIndexList.get(i) + 1);
            }
            return true;
        }
        return false;
    }

    public int findSectionIndex(int position) {
        // Positions before the first start count as section 0. With [0,3,5], position 4 returns 1.
        if (position < 0 || position >= totalSize || this.startIndexList.isEmpty()) {
            return -1;
        }
        for (int i = 1; i < this.startIndexList.size(); i++) {
            if (this.startIndexList.get(i) > position) {
                return i - 1;
            }
        }
        return this.startIndexList.size() - 1;
    }

    public int[] getSectionRange(int sectionIndex) {
        // Start inclusive, end exclusive: section 2 of [0,3,5] with size 8 is [5,8].
        if (sectionIndex < 0 || sectionIndex >= this.startIndexList.size())
            return new int[]{0, 0};
        int startIndex = startIndexList.get(sectionIndex);
        // 如果是最后一个分区，则结束索引为最后一个分区最后一条数据的列表索引+1
        int endIndex = sectionIndex < this.startIndexList.size() - 1 ? startIndexList.get(sectionIndex + 1) : totalSize;
        return new int[]{startIndex, endIndex};
    }

    public String getTitle(int sectionIndex) {
        if (sectionIndex < 0 || sectionIndex >= this.titleList.size()) return null;
        return titleList.get(sectionIndex);
    }

    public boolean insertSection(int insertIndex, @NonNull String title) {
        // totalSize is reset to 1 and insertIndex ignored: the first section is one item at 0.
        if (startIndexList.isEmpty()) {
            // 首次添加分区
            totalSize = 1;
            insertIndex = 0;
            addSection(insertIndex, title);
            return true;
        }
        if (!shiftForInsert(insertIndex)) return false;
        final int preSectionIndex = findSectionIndex(insertIndex);
        // 如果插入数据位于当前分区的最顶部，则在当前分区前插入一个新分区; 否则直接在后一个分区前插入分区
        final int[] range = getSectionRange(preSectionIndex);
        int targetPos = preSectionIndex;
        // Example, starts [0,3,5] size 8. insertSection(3) shifts to [0,3,6], moves section 1 to 4
        // and adds 3, giving [0,3,4,6], a one-item section. insertSection(4) also gives [0,3,4,6],
        // but the section at 4 runs to 6, taking the rest of the old section.
        if (range[0] >= insertIndex) {
            startIndexList.set(preSectionIndex, startIndexList.get(preSectionIndex) + 1);
        } else
            ++targetPos;
        startIndexList.add(targetPos, insertIndex);
        titleList.add(targetPos, title);
        return true;
    }

    public void clear() {
        this.startIndexList.clear();
        this.titleList.clear();
        totalSize = 0;
    }

    /**
     * Removes one item: later sections move back by one, totalSize drops, and the item's section
     * goes only if now empty. Example: [0,3,4,6] size 9, position 3 gives [0,3,3,5]; section 1
     * equals its neighbour, so it and its title go, leaving [0,3,5] size 8.
     */
    public void removeSectionAt(int position) {
        if (position < 0 || position >= totalSize || startIndexList.isEmpty()) return;
        int curSectionIndex = 0;
        for (int i = 0, len = startIndexList.size(); i < len; i++) {
            // 如果position大于当前标注的索引，则更新当前分区的索引
            if (position >= startIndexList.get(i)) {
                curSectionIndex = i;
            } else { // 否则位于当前分区之后的分区索引-1
                startIndexList.set(i, startIndexList.get(i) - 1);
            }
        }
        // 总大小-1
        totalSize--;
        // Empty means equal to the next start, or for the last section a start that has reached
        // the new totalSize.
        boolean delCurSection = curSectionIndex < startIndexList.size() - 1 ? startIndexList.get(curSectionIndex).equals(startIndexList.get(curSectionIndex + 1)) : startIndexList.get(curSectionIndex) >= totalSize;
        // 如果删除的是分区中的唯一元素，则删除分区
        if (delCurSection) {
            startIndexList.remove(curSectionIndex);
            titleList.remove(curSectionIndex);
        }
    }

    /**
     * 设置列表总大小
     */
    public void setTotalSize(int totalSize) {
        // Existing starts are not checked against the new size.
        this.totalSize = totalSize;
    }

    @NonNull
    @Override
    public String toString() {
        return "SectionHeaderHelper{" +
            "startIndexList=" + startIndexList +
            ", titleList=" + titleList +
            ", totalSize=" + totalSize +
            '}';
    }
}
