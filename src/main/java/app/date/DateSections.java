/*
 * Turns a list of Timestamped items into labelled sections, one per run of items that share a day
 * label. It hands the sections to the SectionHeaderHelper base class and reads them back from it.
 * Call setLabelFormatter, then rebuild whenever the list changes, before asking for section info.
 */
package app.date;

import app.sections.SectionInfo;

import h.a.r.section.SectionHeaderHelper;

import java.util.List;

/**
 * Day sections over a list sorted newest first: each day starts a section named by the formatter.
 */
public class DateSections extends SectionHeaderHelper {
    /**
     * This must be set before rebuild, because rebuild calls it for every item.
     */
    public RelativeDateFormatter formatter;

    public void setLabelFormatter(RelativeDateFormatter formatter) {
        this.formatter = formatter;
    }

    /**
     * Only labels next to each other are compared. Labels [Today, Today, Yesterday] add a section
     * at 0 and another at 2. If an earlier label shows up again later, it opens a new section.
     */
    public void rebuild(List<? extends Timestamped> items) {
        clear();
        setTotalSize(items.size());
        String last = null;
        for (int i = 0; i < items.size(); i++) {
            String label = formatter.format(items.get(i).getTimestamp());
            if (!label.equals(last)) {
                addSection(i, label);
                last = label;
            }
        }
    }

    /**
     * A position with no section gets index -1, an empty title and the whole list size. Otherwise
     * the range gives the size and the offset inside the section: range {2,5} at position 3 gives
     * size 3 and offset 1.
     */
    public SectionInfo getSectionInfo(int position) {
        int index = findSectionIndex(position);
        if (index < 0) {
            return new SectionInfo(-1, "", totalSize, position);
        }
        int[] range = getSectionRange(index);
        return new SectionInfo(index, getTitle(index), range[1] - range[0], position - range[0]);
    }

    public void removeItem(int position) {
        removeSectionAt(position);
    }
}
