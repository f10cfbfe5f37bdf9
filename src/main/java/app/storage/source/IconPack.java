/*
 * An immutable value for one imported icon pack: the folder name identifies it, the label is what
 * is displayed, and lastModified records when it was imported.
 */
package app.storage.source;

/**
 * An imported icon pack: its folder's name, the name shown for it, and when it was imported.
 */
public class IconPack {
    public final String name;
    public final String label;
    public final long lastModified;

    public IconPack(String name, String label, long lastModified) {
        this.name = name;
        this.label = label;
        this.lastModified = lastModified;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public long getLastModified() {
        return lastModified;
    }
}
