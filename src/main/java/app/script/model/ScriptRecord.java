/*
 * Parses a user script's metadata block into a ScriptMeta for display and a ScriptContent for
 * running, and wraps the two so that their id and enabled state change together. create reads only
 * the header lines, collects URL rules, requires and resources in header order, and turns run-at
 * and grants into numbers. It returns null when no usable name is found.
 */
package app.script.model;

import app.userscript.util.HashUtils;
import app.userscript.util.JsonUtils;
import app.userscript.util.NetworkUtils;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A user script read from its "==UserScript==" header: the metadata shown in lists and the code
 * with its URL rules, dependencies, run time and granted API bits. The script's key is the MD5 of
 * its namespace and name.
 */
public class ScriptRecord {
    /** Grant bits of the GM_ and GM. APIs, as the script API checks them. */
    public static final String[] GRANT_NAMES = {"GM_setValue", "GM.setValue", "GM_getValue", "GM.getValue",
            "GM_listValues", "GM.listValues", "GM_deleteValue", "GM.deleteValue", "GM_getResourceURL",
            "GM.getResourceUrl", "GM_getResourceText", "GM_xmlhttpRequest", "GM.xmlHttpRequest", "GM_log",
            "GM_setClipboard", "GM.setClipboard", "GM_download", "GM_openInTab", "GM.openInTab"};
    /**
     * Runs parallel to GRANT_NAMES: a name's bit sits at the same index, so "GM_getValue", at
     * index 2, maps to 2. 1 << 31 is the int sign bit, so that entry is negative.
     */
    public static final int[] GRANT_BITS = {1, 1 << 23, 2, 1 << 21, 4, 1 << 22, 8, 1 << 20, 16, 1 << 26, 32, 256,
            1 << 31, 512, 1024, 1 << 30, 2048, 32768, 1 << 28};

    public final ScriptMeta meta;
    public final ScriptContent content;

    public ScriptRecord(ScriptMeta meta, ScriptContent content) {
        this.meta = meta;
        this.content = content;
    }

    /** A new, enabled script from its code, or null when the code has no header with a name. */
    public static ScriptRecord create(String code, String downloadUrl) {
        if (code == null) {
            return null;
        }
        int start = code.indexOf("==UserScript==");
        int end = code.indexOf("==/UserScript==");
        // A missing closing marker gives -1, and a closing marker placed before the opening one
        // also fails; either way there is no header.
        if (start < 0 || end < start) {
            return null;
        }
        ScriptMeta meta = new ScriptMeta();
        ScriptContent content = new ScriptContent();
        String namespace = "";
        Set<String> matches = new LinkedHashSet<>();
        Set<String> excludeMatches = new LinkedHashSet<>();
        Set<String> includes = new LinkedHashSet<>();
        Set<String> excludes = new LinkedHashSet<>();
        Set<String> requires = new LinkedHashSet<>();
        Map<String, String> resources = new LinkedHashMap<>();
        // The slice starts at the opening marker and stops before the closing one, so only header
        // lines are read.
        for (String line : code.substring(start, end).split("\n")) {
            line = line.trim();
            // Only // comment lines that carry an @key count as metadata; any other line in the
            // block is ignored.
            if (!line.startsWith("//")) {
                continue;
            }
            line = line.substring(2).trim();
            if (!line.startsWith("@")) {
                continue;
            }
            String[] pair = line.substring(1).split("\\s+", 2);
            String key = pair[0];
            String value = pair.length > 1 ? pair[1].trim() : "";
            switch (key) {
                // The first @name wins; localized keys such as "name:fr" fall to default and are
                // ignored.
                case "name": if (meta.getName() == null) meta.setName(value); break;
                case "namespace": namespace = value; break;
                case "version": meta.setVersion(value); break;
                // Relative icon, require and resource URLs are resolved against downloadUrl as it
                // stands when the line is read, so a later @downloadURL line does not change the
                // base of earlier ones.
                case "icon": case "iconURL": case "defaulticon": meta.setIconUrl(NetworkUtils.resolveUrl(value, downloadUrl)); break;
                case "homepage": case "homepageURL": case "website": meta.setHomepageUrl(value); break;
                case "supportURL": meta.setSupportUrl(value); break;
                // A download URL passed in takes priority; the header's value is used only when
                // none was given.
                case "downloadURL": case "updateURL": if (downloadUrl == null) downloadUrl = value; break;
                // The linked sets drop duplicate rules while keeping header order.
                case "match": matches.add(value); break;
                case "exclude-match": excludeMatches.add(value); break;
                case "include": includes.add(value); break;
                case "exclude": excludes.add(value); break;
                case "require": requires.add(NetworkUtils.resolveUrl(value, downloadUrl)); break;
                case "resource": {
                    String[] resource = value.split("\\s+", 2);
                    // A resource needs both a name and a URL, so a line with only a name is
                    // skipped; a repeated name keeps the later URL.
                    if (resource.length == 2) resources.put(resource[0], NetworkUtils.resolveUrl(resource[1], downloadUrl));
                    break;
                }
                // "document-start" maps to 2, "document-idle" to 4, and any other value, including
                // "document-end", to 1.
                case "run-at": content.setRunAt("document-start".equals(value) ? 2 : "document-idle".equals(value) ? 4 : 1); break;
                case "grant":
                    for (int i = 0; i < GRANT_NAMES.length; i++) {
                        // An unknown grant such as "none" adds no bit; each matching grant line
                        // adds its bit through addMask.
                        if (GRANT_NAMES[i].equals(value)) content.addMask(GRANT_BITS[i]);
                    }
                    break;
                default: break;
            }
        }
        // An empty or missing @name rejects the whole script.
        if (meta.getName() == null || meta.getName().isEmpty()) {
            return null;
        }
        long now = System.currentTimeMillis();
        meta.setDownloadUrl(downloadUrl);
        meta.setCreatedAt(now);
        meta.setLastUpdatedAt(now);
        // The key hashes the namespace followed by the name, with an empty namespace when none is
        // declared, so the same pair always gives the same key.
        content.setScriptId(HashUtils.md5Hex(namespace + meta.getName()));
        content.setContent(code);
        content.setMatches(JsonUtils.toJsonArray(matches));
        content.setExcludeMatches(JsonUtils.toJsonArray(excludeMatches));
        content.setIncludes(JsonUtils.toJsonArray(includes));
        content.setExcludes(JsonUtils.toJsonArray(excludes));
        content.setRequires(JsonUtils.toJsonArray(requires));
        content.setResources(JsonUtils.toJsonObject(resources));
        ScriptRecord record = new ScriptRecord(meta, content);
        // setEnabled switches both halves on together.
        record.setEnabled(true);
        return record;
    }

    /** A script from edited code; the same reading as create. */
    public static ScriptRecord parse(String code, String downloadUrl) {
        return create(code, downloadUrl);
    }

    public ScriptMeta getMeta() {
        return meta;
    }

    public ScriptContent getContent() {
        return content;
    }

    /** The script's key. */
    public String getName() {
        return content.getScriptId();
    }

    /**
     * Keeps the meta id and the content id equal.
     */
    public void setId(int id) {
        meta.setId(id);
        content.setId(id);
    }

    public void setEnabled(boolean enabled) {
        meta.setEnabled(enabled);
        content.setEnabled(enabled);
    }
}
