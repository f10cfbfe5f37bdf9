/*
 * Fronts a ScriptBackend with an in-memory ScriptList of script patterns used for URL matching and
 * resource lookups. The cache is filled from backend.getAllContents at construction and by
 * reloadCache. Add, save, enable and delete go to the backend first and are mirrored into the
 * cache only when the backend reports success, while metadata and variable calls pass straight
 * through. URLs listed in a pattern's requires and resources are fetched into the backend's file
 * cache through ensureResourceCached and later read back as text, bytes or data: URLs.
 */
package app.script;

import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import app.script.model.ScriptContent;
import app.script.model.ScriptMeta;
import app.script.model.ScriptPattern;
import app.script.model.ScriptRecord;
import app.script.store.ScriptList;
import app.script.store.ScriptStore;
import app.userscript.util.Logger2;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ScriptManager implements ScriptManager2 {

    public static final String tag = "a";
    /**
     * All persistence and resource file access goes through this backend; the manager keeps only
     * the pattern cache itself.
     */
    public final ScriptBackend backend;
    // In-memory copy of the stored script contents, used for URL matching
    public final ScriptList cache;

    public ScriptManager(ScriptBackend source) {
        // The constructor reads every stored script at once, so the backend must be usable before
        // a manager is created.
        backend = source;
        cache = new ScriptStore();
        reloadCache();
    }

    @Override
    public boolean isNameTaken(String script) {
        // Returns true when no cached pattern has this name; otherwise returns whether all of its
        // required files and resources are available, downloading missing ones on the way.
        ScriptPattern pattern = cache.getByName(script);
        if (pattern == null) {
            return true;
        }
        return areResourcesAvailable(pattern);
    }

    public final byte[] readResourceBytes(String url) {
        return backend.loadBytes(url);
    }

    public final String readResourceBase64(String url) {
        // Returns the cached file's contents as text through getDescription; no download is
        // attempted.
        return backend.getDescription(url);
    }

    // Looks up the URL registered for a named resource of the given script
    public final String getResourceUrl(String script, String url) {
        // The second argument is matched as a resource name: each entry of getResources is a pair
        // whose first element is the name and second the URL. For entries {"icon", U1} and {"css",
        // U2}, asking for "css" returns U2, and an unknown name returns null.
        if (script == null || script.isEmpty() || url == null || url.isEmpty()) {
            return null;
        }
        ScriptPattern pattern = cache.getByName(script);
        if (pattern == null || pattern.getResources() == null) {
            return null;
        }
        int n = pattern.getResources().length;
        for (int i = 0; i < n; i++) {
            if (url.equals(pattern.getResources()[i][0])) {
                return pattern.getResources()[i][1];
            }
        }
        return null;
    }

    public final void reloadCache() {
        // Replaces the whole cache, so any pattern state set only in memory, such as by
        // setEnabled, is rebuilt from the backend rows.
        cache.replaceAll(backend.getAllContents());
    }

    @Override
    public ScriptMeta getMeta(int id) {
        return backend.getMeta(id);
    }

    @Override
    public void putValue(String script, String key) {
        // Forwards to setValueIfAbsent, which ScriptDatabase implements by deleting the stored
        // value for the key.
        backend.setValueIfAbsent(script, key);
    }

    @Override
    public boolean setEnabled(int id, boolean enabled) {
        // The cache is touched only after the backend write succeeds; a script missing from the
        // cache still reports true.
        if (!backend.setEnabled(id, enabled)) {
            return false;
        }
        ScriptPattern pattern = cache.getById(id);
        if (pattern != null) {
            pattern.setEnabled(enabled);
        }
        return true;
    }

    // True when every required script and resource of the pattern is cached locally
    public final boolean areResourcesAvailable(ScriptPattern pattern) {
        if (pattern == null) {
            return false;
        }
        String name;
        int failures = 0;
        // Failures are counted rather than returning early so every missing file gets a download
        // attempt in one pass.
        if (pattern.getRequires() != null) {
            for (String r : pattern.getRequires()) {
                name = r;
                if (!ensureResourceCached(name)) {
                    failures++;
                }
            }
        }
        if (pattern.getResources() != null) {
            for (int i = 0; i < pattern.getResources().length; i++) {
                // Only the URL half of each resource pair is checked, while requires entries are
                // URLs themselves.
                name = pattern.getResources()[i][1];
                if (!ensureResourceCached(name)) {
                    failures++;
                }
            }
        }
        return failures <= 0;
    }

    @Override
    public boolean saveScript(int id, ScriptRecord record) {
        // The backend rejects a non-positive id or a null record first, so record is non-null by
        // the time setId runs.
        if (!backend.saveScript(id, record)) {
            return false;
        }
        // The record receives the saved id before its content is handed to the cache.
        record.setId(id);
        ScriptContent code = record.getContent();
        cache.put(code);
        return true;
    }

    @Override
    public void putScript(String script, String key, String value) {
        backend.putScript(script, key, value);
    }

    // Only http(s) URLs are fetched; anything else counts as available
    public final boolean ensureResourceCached(String url) {
        // Null or empty URLs count as available.
        if (url == null || url.isEmpty()) {
            return true;
        }
        // Only the first four characters are compared after lowercasing, so http and https URLs in
        // any case reach the backend download, while something like a data: URL or a relative path
        // returns true without being fetched.
        int n = Math.min(4, url.length());
        String protocol = url.substring(0, n).toLowerCase();
        if (!"http".equals(protocol)) {
            return true;
        }
        return backend.isValid(url);
    }

    @Override
    public List<ScriptMeta> getAllMetas() {
        return backend.getAllMetas();
    }

    @Override
    public String getValue(String script, String key) {
        return backend.getValue(script, key);
    }

    @Override
    public String getCodeById(int id) {
        // The cached pattern's content is preferred, and the backend is queried only when no
        // pattern with this id is cached.
        ScriptPattern pattern = cache.getById(id);
        Logger2.logVerbose(tag, "get source code: " + id + ", pattern: " +
                (pattern == null ? "null" : pattern.getScriptId()));
        return pattern != null ? pattern.getContent() : backend.getCodeById(id);
    }

    @Override
    public int addScript(ScriptRecord record) {
        // backend.addScript returns 0 for a null record and can return -1 on insert failure, so
        // only a positive id counts as success and is mirrored into the cache.
        int id = backend.addScript(record);
        if (id > 0) {
            record.setId(id);
            ScriptContent code = record.getContent();
            cache.put(code);
        }
        return id;
    }

    @Override
    public ScriptMeta getMetaByName(String script) {
        return backend.getMetaByName(script);
    }

    @Override
    public boolean deleteScript(int id) {
        // Cache removal follows only a successful backend delete.
        if (!backend.deleteScript(id)) {
            return false;
        }
        cache.removeById(id);
        return true;
    }

    @Override
    public String[] getValueKeys(String script) {
        return backend.getValueKeys(script);
    }

    @Override
    public boolean isReady() {
        // Gathers every require and resource URL of every cached pattern, disabled ones included,
        // with the set removing duplicates.
        Set<String> resources = new HashSet<>();
        for (ScriptPattern pattern : cache.getAll()) {
            if (pattern.getRequires() != null) {
                Collections.addAll(resources, pattern.getRequires());
            }
            if (pattern.getResources() != null) {
                for (String[] resource : pattern.getResources()) {
                    // Entries without a second element carry no URL and are skipped.
                    if (resource.length > 1) {
                        resources.add(resource[1]);
                    }
                }
            }
        }
        // The backend keeps cached files for these URLs and deletes the rest; in ScriptDatabase an
        // empty set clears the whole resource cache.
        return backend.deleteScripts(resources);
    }

    @Override
    public boolean importScript(ScriptContent code) {
        // Nothing is stored here: the content is only turned into a pattern whose files are then
        // fetched, and a null pattern returns false.
        ScriptPattern pattern = ScriptPattern.fromContent(code);
        if (pattern == null) {
            return false;
        }
        return areResourcesAvailable(pattern);
    }

    // Returns the resource as a data: URL
    @Override
    public String resolveValue(String script, String url) {
        String value = getResourceUrl(script, url);
        // A name with no registered URL gives null here, and an empty or missing byte result ends
        // as an empty string.
        byte[] bytes = readResourceBytes(value);
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        // The MIME type comes from the URL's file extension; an unknown or missing extension falls
        // back to application/octet-stream.
        String ext = MimeTypeMap.getFileExtensionFromUrl(value);
        String type = null;
        if (ext != null && !ext.isEmpty()) {
            MimeTypeMap map = MimeTypeMap.getSingleton();
            type = map.getMimeTypeFromExtension(ext);
        }
        if (type == null) {
            type = "application/octet-stream";
        }
        // Base64.DEFAULT inserts line breaks into the encoded text.
        String base64 = Base64.encodeToString(bytes, Base64.DEFAULT);
        return "data:" + type + ";base64," + base64;
    }

    @Override
    public String getValueOr(String script, String url) {
        String value = getResourceUrl(script, url);
        byte[] bytes = readResourceBytes(value);
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        try {
            // UTF-8 is a charset every Java platform must support, so the catch only satisfies the
            // checked exception.
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
            return "";
        }
    }

    @Override
    public boolean isUpdatable(int id) {
        ScriptPattern pattern = cache.getById(id);
        // True only when a cached pattern exists and its content is null or empty.
        return pattern != null && TextUtils.isEmpty(pattern.getContent());
    }

    @Override
    public List<ScriptPattern> findPatterns(String url, int mode) {
        if (url == null || url.isEmpty()) {
            // Returns null, not an empty list, both for an empty URL and when nothing matches.
            return null;
        }
        List<ScriptPattern> patterns = new ArrayList<>();
        for (ScriptPattern pattern : cache.getAll()) {
            if (!pattern.isEnabled()) {
                continue;
            }
            // mode is a bit mask: a pattern qualifies when its own mode shares at least one bit
            // with it, so pattern mode 0b011 matches a request of 0b010 but not one of 0b100.
            if ((pattern.getMode() & mode) == 0 || !pattern.matchesUrl(url)) {
                continue;
            }
            Logger2.logVerbose(tag, "run script: " + pattern.getId() + ":" + pattern.getScriptId() +
                    ", run at: " + mode + ", for: " + url.substring(0, Math.min(url.length(), 50)));
            patterns.add(pattern);
        }
        return patterns.isEmpty() ? null : patterns;
    }

    @Override
    public boolean setFlag(String script, int flag) {
        ScriptPattern pattern = cache.getByName(script);
        if (pattern == null) {
            return false;
        }
        // True when the grant value has any bit of flag set: grant 0b0101 with flag 0b0100 gives
        // true, with flag 0b0010 false; an unknown script gives false.
        return (pattern.getGrant() & flag) != 0;
    }

    @Override
    public String getScriptIdById(int id) {
        ScriptPattern pattern = cache.getById(id);
        return pattern == null ? null : pattern.getScriptId();
    }

    @Override
    public boolean hasScript(String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        for (ScriptPattern pattern : cache.getAll()) {
            // Unlike findPatterns, disabled scripts also count here.
            if (pattern.matchesUrl(url)) {
                return true;
            }
        }
        return false;
    }

    // Enabled scripts first, then most recently updated first
    @Override
    public List<ScriptMeta> findMetas(String url) {
        // ids is sized to the whole cache and i counts the filled slots; a null or empty URL
        // selects every cached pattern, and getAll is read twice, so the cache must not change in
        // between.
        int n = cache.getAll().size();
        int[] ids = new int[n];
        int i = 0;
        for (ScriptPattern pattern : cache.getAll()) {
            if (url == null || url.isEmpty() || pattern.matchesUrl(url)) {
                ids[i++] = pattern.getId();
            }
        }
        if (i <= 0) {
            return null;
        }
        List<ScriptMeta> list = new ArrayList<>();
        for (int j = 0; j < i; j++) {
            // Each id costs one backend query, and ids whose row is missing are dropped.
            ScriptMeta meta = getMeta(ids[j]);
            if (meta != null) {
                list.add(meta);
            }
        }
        if (list.isEmpty()) {
            return null;
        }
        if (list.size() == 1) {
            return list;
        }
        Collections.sort(list, new Comparator<ScriptMeta>() {
            @Override
            public int compare(ScriptMeta meta1, ScriptMeta meta2) {
                // Enabled sorts before disabled, and among equals the larger lastUpdatedAt comes
                // first: A enabled at 5, B disabled at 9 and C enabled at 7 sort as C, A, B.
                if (meta1.isEnabled() != meta2.isEnabled()) {
                    return !meta2.isEnabled() ? -1 : 1;
                }
                long date1 = meta1.getLastUpdatedAt();
                long date2 = meta2.getLastUpdatedAt();
                if (date1 == date2) {
                    return 0;
                }
                return date1 >= date2 ? -1 : 1;
            }
        });
        return list;
    }

    @Override
    public String getContentByName(String url) {
        // Reads the cached resource text for the URL without downloading.
        return readResourceBase64(url);
    }

    @Override
    public boolean isLoaded() {
        // Returns true when at least one cached pattern still lacks a required file after a
        // download attempt; each call may start downloads for every pattern.
        int count = 0;
        for (ScriptPattern pattern : cache.getAll()) {
            if (!areResourcesAvailable(pattern)) {
                count++;
            }
        }
        return count > 0;
    }
}
