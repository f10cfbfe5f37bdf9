/*
 * Converts a domain's site settings to and from compact JSON text. Only values that differ from a
 * fresh CacheEntry are written, and missing keys decode back to those defaults, so a round trip
 * keeps null Booleans null. The same round trip gives toResult its editable copy, which applyRule
 * uses to merge a rule's overrides over an entry.
 */
package app.cache;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns site settings into the JSON text stored per domain, and back; keys left out follow the
 * global settings.
 */
public class CacheCodec {
    public static String encode(CacheEntry entry) {
        JSONObject json = new JSONObject();
        try {
            // disabled is written only when true, and decode's optBoolean reads a missing key as
            // false.
            if (entry.disabled) json.put("disabled", true);
            // -1000 is the default agent id, so it is left out, and decode's optInt default
            // restores it.
            if (entry.userAgentId != -1000) json.put("ua", entry.userAgentId);
            // putOpt skips null values, so a null Boolean or agent text leaves no key and is read
            // back as null.
            json.putOpt("uatext", entry.userAgent);
            json.putOpt("desktop", entry.desktop);
            json.putOpt("level", entry.level);
            json.putOpt("custom", entry.custom);
            json.putOpt("rule", entry.rule);
            json.putOpt("match", entry.match);
            json.putOpt("js", entry.javaScript);
            if (entry.secondaryMode != 0) json.put("mode2", entry.secondaryMode);
            if (entry.modeB != 0) json.put("mode", entry.modeB);
        } catch (JSONException e) {
            // Only non-finite numbers make put fail, and none of these values is a number of that
            // kind, so a failure here is unexpected and is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    public static CacheEntry decode(String text) {
        try {
            return decode(new JSONObject(text));
        } catch (JSONException e) {
            // Text that is not valid JSON gives null rather than an exception.
            return null;
        }
    }

    public static CacheEntry decode(JSONObject json) {
        if (json == null) {
            return null;
        }
        CacheResult entry = new CacheResult();
        entry.disabled = json.optBoolean("disabled");
        // A missing "ua" gives -1000, the follow-global value. Modes below default to 0.
        entry.userAgentId = json.optInt("ua", -1000);
        // Checking has first keeps an absent key null instead of optString's empty-string
        // fallback.
        entry.userAgent = json.has("uatext") ? json.optString("uatext") : null;
        entry.desktop = optBoolean(json, "desktop");
        entry.level = optBoolean(json, "level");
        entry.custom = optBoolean(json, "custom");
        entry.rule = optBoolean(json, "rule");
        entry.match = optBoolean(json, "match");
        entry.javaScript = optBoolean(json, "js");
        entry.secondaryMode = json.optInt("mode2");
        entry.modeB = json.optInt("mode");
        return entry;
    }

    public static Boolean optBoolean(JSONObject json, String key) {
        // Keeps the three states apart: absent gives null, while present gives true or false.
        return json.has(key) ? json.optBoolean(key) : null;
    }

    /** An editable copy of the entry. */
    public static CacheResult toResult(CacheEntry entry) {
        // Every result is a new CacheResult, so changing it leaves the given entry untouched.
        return (CacheResult) decode(encode(entry));
    }

    /** The entry with the rule's overrides laid over it. */
    public static CacheEntry applyRule(CacheEntry entry, CacheEntry rule) {
        if (entry == null) {
            // With no entry, the rule object itself is returned rather than a copy.
            return rule;
        }
        CacheResult merged = toResult(entry);
        CacheEntry empty = new CacheEntry();
        // The rule can only turn disabled on, never clear it. A rule with disabled false leaves
        // the entry's value.
        merged.disabled |= rule.disabled;
        // A field is overridden only when the rule differs from a fresh entry. For example, a rule
        // with userAgentId -999 replaces the entry's id, while -1000 keeps it.
        if (rule.userAgentId != empty.userAgentId) merged.userAgentId = rule.userAgentId;
        if (rule.userAgent != null) merged.userAgent = rule.userAgent;
        if (rule.desktop != null) merged.desktop = rule.desktop;
        if (rule.level != null) merged.level = rule.level;
        if (rule.custom != null) merged.custom = rule.custom;
        if (rule.rule != null) merged.rule = rule.rule;
        if (rule.match != null) merged.match = rule.match;
        if (rule.javaScript != null) merged.javaScript = rule.javaScript;
        if (rule.secondaryMode != 0) merged.secondaryMode = rule.secondaryMode;
        if (rule.modeB != 0) merged.modeB = rule.modeB;
        return merged;
    }
}
