/*
 * Holds the desktop and iPhone agent strings and turns a chosen agent id, its stored text and an
 * extra suffix into the header value, or into null when the WebView should use its own agent.
 */
package app.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.settings.db.SettingsData;

/** The built-in user agents and the user-agent string a page gets. */
public final class UserAgentBuilder {

    public static final String DESKTOP = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36"
            + " (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36";
    public static final String IPHONE = "Mozilla/5.0 (iPhone; CPU iPhone OS 17_4 like Mac OS X) AppleWebKit/605.1.15"
            + " (KHTML, like Gecko) Version/17.4 Mobile/15E148 Safari/604.1";

    private UserAgentBuilder() {
    }

    /** The built-in agents: the WebView's own (-1, no string), a desktop one (-2) and an iPhone one (-3). */
    public static List<SettingsData> getUserAgents(Context context) {
        List<SettingsData> agents = new ArrayList<>();
        agents.add(SettingsData.createDefault(-1, "Android", null));
        agents.add(SettingsData.createDefault(-2, "Desktop", DESKTOP));
        agents.add(SettingsData.createDefault(-3, "iPhone", IPHONE));
        return agents;
    }

    /**
     * The string for agent id with text ua: a desktop page gets the desktop agent; the extra text
     * is appended. Null leaves the WebView its own agent.
     */
    public static String build(int id, String ua, String extra, boolean desktop) {
        // The desktop flag wins over any id. For example, id 5 with " Foo\nBar " and extra "Baz"
        // gives "Foo Bar Baz".
        String result = desktop || id == -2 ? DESKTOP : id == -3 ? IPHONE : normalize(ua);
        // Id -1 with no text ends here, so any extra text is dropped as well.
        if (result.isEmpty()) {
            return null;
        }
        return extra == null || extra.trim().isEmpty() ? result : result + " " + normalize(extra);
    }

    /** One line without surrounding blanks; "" for null. */
    public static String normalize(String ua) {
        // Line breaks are joined into one space so the value stays a single header line.
        return ua == null ? "" : ua.replaceAll("[\\r\\n]+", " ").trim();
    }
}
