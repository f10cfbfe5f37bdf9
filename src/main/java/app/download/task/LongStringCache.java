/*
 * Maps long ids to strings in a HashMap that is created on the first stored value; lookups and
 * removals before that return null or do nothing.
 */
package app.download.task;

import java.util.HashMap;

/**
 * A simple cache by map
 */
public class LongStringCache {
    public HashMap<Long, String> entries;

    public void putString(long id, String etag) {
        // Null or empty strings are never stored, so getString returns null for them just as for
        // an unknown id.
        if (etag == null || etag.isEmpty())
            return;

        if (entries == null)
            entries = new HashMap<Long, String>();

        entries.put(id, etag);
    }

    public String getString(long id) {
        if (entries == null)
            return null;

        return entries.get(id);
    }

    public void removeString(long id) {
        if (entries == null)
            return;

        entries.remove(id);
    }
}
