/*
 * Holds a row's label and makes two items equal exactly when they are the same class with equal
 * labels.
 */
package app.list.item;

/**
 * A list row's item: a label, by which rows compare equal.
 */
public class BaseItem {
    public String label;

    public BaseItem(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Comparing getClass rather than using instanceof keeps a BaseItem from ever equalling a
        // subclass such as IconItem.
        if (obj == null || getClass() != obj.getClass()) return false;
        BaseItem that = (BaseItem) obj;
        // Two null labels count as equal, which matches hashCode giving 0 for null.
        return label != null ? label.equals(that.label) : that.label == null;
    }

    @Override
    public int hashCode() {
        return label != null ? label.hashCode() : 0;
    }
}
