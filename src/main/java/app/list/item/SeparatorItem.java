/*
 * An entry with only the label it passes to BaseItem; SeparatorDelegate draws it as a section
 * header.
 */
package app.list.item;

public class SeparatorItem extends BaseItem {
    public SeparatorItem(String label) {
        super(label);
    }
}
