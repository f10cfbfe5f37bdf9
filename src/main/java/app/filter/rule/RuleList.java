/*
 * Holds one filter subscription and writes it as one JSON line per subscription, read back by
 * fromLine; optional fields left null are omitted on write and come back null. The rules are
 * reached through getKey, which falls back to a key derived from the download path. equals and
 * hashCode compare URLs case-insensitively, so the same subscription typed with different case is
 * one entry in sets and maps.
 */
package app.filter.rule;

import app.log.PathKeys;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A filter subscription: its URL, title, the file its rules are downloaded to, the key its rules
 * are loaded under, the rule count, the switch and the last update time. Subscriptions are the
 * same when their URLs are.
 */
public class RuleList {
    public String url;
    public String title;
    public String path;
    public String key;
    public int count;
    /**
     * New subscriptions start enabled, and fromLine defaults to enabled when the field is absent.
     */
    public boolean enabled = true;
    public long updatedAt;

    public RuleList() {
    }

    public RuleList(String url) {
        this.url = url;
    }

    public RuleList(String url, String title, String path) {
        this.url = url;
        this.title = title;
        this.path = path;
    }

    /** A subscription from its URL text, or null when the text is not a URL. */
    public static RuleList parse(String text) {
        // Any text containing "://" is taken as a URL; the stored URL is trimmed.
        if (text == null || !text.trim().contains("://")) {
            return null;
        }
        return new RuleList(text.trim());
    }

    /** A subscription from a line the subscription store wrote, or null. */
    public static RuleList fromLine(String line) {
        try {
            JSONObject json = new JSONObject(line);
            // Absent fields read back as null, 0 or true, so lines written before a field existed
            // still parse; a line without a URL or with invalid JSON gives null.
            RuleList list = new RuleList(json.optString("url", null), json.optString("title", null),
                    json.optString("path", null));
            list.key = json.optString("key", null);
            list.count = json.optInt("count");
            list.enabled = json.optBoolean("enabled", true);
            list.updatedAt = json.optLong("updated");
            return list.url == null ? null : list;
        } catch (JSONException e) {
            return null;
        }
    }

    public String toLine() {
        JSONObject json = new JSONObject();
        try {
            // putOpt skips null fields, which fromLine then reads back as null.
            json.put("url", url).putOpt("title", title).putOpt("path", path).putOpt("key", key)
                    .put("count", count).put("enabled", enabled).put("updated", updatedAt);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    /** The URL as it is exported. */
    public String normalize() {
        // Never returns null: a missing URL exports as the empty string.
        return url == null ? "" : url.trim();
    }

    public String getText() {
        return url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public String getFilePath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** The key its rules are loaded under; a list added on the screen has none yet and uses its file. */
    public String getKey() {
        return key == null ? PathKeys.keyOf(path) : key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getCount() {
        return count;
    }

    public int getRuleCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isChecked() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public long getLastUpdatedAt() {
        return updatedAt;
    }

    @Override
    public boolean equals(Object obj) {
        // Compared ignoring case, matching the lowercased hash below; a subscription with a null
        // URL equals nothing.
        return obj instanceof RuleList && url != null && url.equalsIgnoreCase(((RuleList) obj).url);
    }

    @Override
    public int hashCode() {
        return url == null ? 0 : url.toLowerCase().hashCode();
    }
}
