/*
 * Keeps a buffered event's name and the caller's own params map, so changes to the map before the
 * flush are sent; null params are allowed.
 */
package app.log2;

import java.util.Map;

// Placeholder for pending calls during initialization
public class PendingEvent
{
    public final String name;
    public final Map<String, String> params;

    public PendingEvent(String name, Map<String, String> params)
    {
        this.name = name;
        this.params = params;
    }

    public String getName() { return name; }

    public Map<String, String> getParams() { return params; }
}
