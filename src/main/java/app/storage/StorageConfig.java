/*
 * Common type for storage settings; isEmpty reports whether they are incomplete.
 */
package app.storage;

public interface StorageConfig {
    boolean isEmpty();
}
