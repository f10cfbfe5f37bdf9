/*
 * Base for parsed filter lines, whose identity is their raw text, so sets and maps of rules drop
 * duplicate lines.
 */
package app.filter.rule;

/**
 * One parsed filter line; two items are the same filter when their text is.
 */
public abstract class Item {
    public final String raw;

    public Item(String raw) {
        this.raw = raw;
    }

    @Override
    public boolean equals(Object obj) {
        // The exact class must match, so a network rule and a hiding rule with the same text are
        // never equal.
        return obj != null && obj.getClass() == getClass() && raw.equals(((Item) obj).raw);
    }

    @Override
    public int hashCode() {
        return raw.hashCode();
    }

    @Override
    public String toString() {
        return raw;
    }
}
