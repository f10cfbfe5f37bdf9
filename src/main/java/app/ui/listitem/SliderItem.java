/*
 * Holds a slider setting as value, min, max and step, and converts between that range and seek bar
 * progress counted in steps from min.
 */
package app.ui.listitem;

import app.list.item.DetailItem;

public class SliderItem extends DetailItem {

    public String label;
    public int value;
    public int min, max;
    public int step;

    public SliderItem(int id, String title, String format, String label, int value, int min, int max, int step) {
        super(id, title, format);
        this.label = label;
        this.value = value;
        this.min = min;
        this.max = max;
        this.step = step;
    }

    public String getFormat() {
        return getSubtitle();
    }

    public int getMin() {
        return min;
    }

    public String getLabel() {
        return label;
    }

    /** The title given to the constructor, which this class's own label field hides. */
    public String getTitle() {
        return super.getLabel();
    }

    /**
     * Step must be nonzero, and integer division truncates; e.g. min 50, max 200 and step 10 give
     * 15.
     */
    public int getMaxProgress() {
        return (max - min) / step;
    }

    public int getProgress() {
        // With the same range, value 120 gives (120 - 50) / 10 = 7.
        return (value - min) / step;
    }

    public int getStep() {
        return step;
    }
}
