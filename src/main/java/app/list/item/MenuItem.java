/*
 * A menu entry whose disabled, selected and hidden states are packed into one flags int. The
 * boolean accessors read and write single bits through hasFlag and setFlag.
 */
package app.list.item;

public class MenuItem extends BaseItem {
    public int id;
    public String title;
    // flag bits: 1 = disabled, 2 = selected, 4 = hidden
    public int flags;

    public MenuItem(int id, String label) {
        this(id, label, null, false, false);
    }

    public MenuItem(int id, String label, String title) {
        this(id, label, title, false, false);
    }

    /**
     * The constructors that take a checked value also set hidden to true, which is what makes
     * ItemAdapter show the check box. The two-argument and three-argument String forms leave the
     * item unhidden and unchecked.
     */
    public MenuItem(int id, String label, String title, boolean checked) {
        this(id, label, title, true, checked);
    }

    public MenuItem(int id,
                    String label,
                    String title,
                    boolean hidden,
                    boolean checked) {
        super(label);
        setId(id);
        setTitle(title);
        setHidden(hidden);
        setSelected(checked);
    }

    public MenuItem(int id, String label, boolean checked) {
        this(id, label, null, true, checked);
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Flips the selected bit and returns the new state. For example, flags 4 becomes 6 and the
     * method returns true.
     */
    public boolean toggleSelected() {
        boolean selected = !isSelected();
        setSelected(selected);
        return selected;
    }

    public boolean isHidden() {
        return hasFlag(4);
    }

    public boolean isSelected() {
        return hasFlag(2);
    }

    /**
     * There is no named setter for the disabled bit; setFlag(1, true) is how an entry becomes
     * disabled.
     */
    public boolean isEnabled() {
        return !hasFlag(1);
    }

    /**
     * True if any bit of the mask is set, so hasFlag(3) is true when flags is 2.
     */
    public final boolean hasFlag(int flag) {
        return (flag & flags) != 0;
    }

    public void setHidden(boolean hidden) {
        setFlag(4, hidden);
    }

    public void setSelected(boolean selected) {
        setFlag(2, selected);
    }

    public final void setFlag(int flag, boolean value) {
        // Sets or clears only the given bits. For example, flags 6 with setFlag(2, false) gives 6
        // & ~2 = 4.
        flags = (value) ? flags | flag : flags & ~flag;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
