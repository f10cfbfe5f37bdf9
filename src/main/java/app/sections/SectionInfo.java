/*
 * Holds an item's place within a titled section, its zero-based position and the section size,
 * from which it tells whether the item starts or ends the section.
 */
package app.sections;

public class SectionInfo {

    public String title;
    public int itemPosition;
    public int size;
    public int id;

    public SectionInfo(int id, String title, int size, int itemPosition) {
        this.id = id;
        this.title = title;
        this.size = size;
        this.itemPosition = itemPosition;
    }

    public int getItemPosition() {
        return itemPosition;
    }

    public String getTitle() {
        return title;
    }

    public boolean isFirst() {
        return itemPosition == 0;
    }

    public boolean isLast() {
        // With size 3, position 2 is last; in a one-item section position 0 is both first and
        // last.
        return itemPosition == (size - 1);
    }

    @Override
    public String toString() {
        return "SectionInfo{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", itemPosition=" + itemPosition +
                ", size=" + size +
                '}';
    }
}
