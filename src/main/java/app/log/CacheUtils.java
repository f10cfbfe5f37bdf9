/*
 * Turns filter-list text into rule objects and supplies the facts those rules match against: a
 * request's host, its root domain and third-party status, and its type from headers or the URL
 * path. getTokens and findMatchingKey cut patterns into 5-character keys under which rules are
 * indexed. refresh downloads a list into a file that parseRules and update later read. loadItems
 * reads by key, which PathKeys makes the same file path.
 */
package app.log;

import android.net.Uri;
import android.webkit.WebResourceRequest;

import app.filter.rule.ElementHidingRule;
import app.filter.rule.Item;
import app.filter.rule.NetworkRule;
import app.filter.rule.RuleList;
import app.ui.util.IoUtils;
import app.userscript.util.NetworkUtils;
import app.web.url.UrlUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;


/**
 * Filter helpers: parsing filter lines and files, the host and request facts rules match on, the
 * 5-character tokens rules are indexed under, and downloading subscriptions.
 */
public class CacheUtils {
    /**
     * Used in finally blocks, where the reader is still null if opening the file failed.
     */
    public static void closeQuietly(Closeable closeable) {
        IoUtils.closeQuietly(closeable);
    }

    /** The filter line trimmed, or null for a comment, a header or a line that is no filter. */
    public static String parse(String line) {
        Item item = parseItem(line);
        return item == null ? null : item.toString();
    }

    public static Item parseItem(String line) {
        if (line == null) {
            return null;
        }
        // Trimming first lets indented comments and headers be recognised and turns a blank line
        // into an empty one.
        line = line.trim();
        // The comment and header checks run before the element-hiding test, so a comment line that
        // contains "##" is still skipped.
        if (line.isEmpty() || line.charAt(0) == '!' || line.startsWith("[")) {
            return null;
        }
        // A "##" or "#@#" anywhere in the line, not only at its start, sends it to the
        // element-hiding parser; everything else is tried as a network rule.
        if (line.contains("##") || line.contains("#@#")) {
            return ElementHidingRule.parse(line);
        }
        return NetworkRule.parse(line);
    }

    public static List<Item> parseRules(String path) {
        List<Item> items = new ArrayList<>();
        // A null path or a missing file gives an empty list rather than an error.
        if (path == null || !new File(path).isFile()) {
            return items;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                Item item = parseItem(line);
                if (item != null) {
                    items.add(item);
                }
            }
        } catch (IOException e) {
            // A read error only logs, and the rules parsed before it are kept and returned.
            Logger2.info("CacheUtils", "read filters failed: " + e);
        } finally {
            closeQuietly(reader);
        }
        return items;
    }

    /** The rules stored under a subscription's key. */
    public static List<Item> loadItems(String key) {
        // This works because PathKeys.keyOf makes a subscription's key its file path.
        return parseRules(key);
    }

    public static String getHost(String url) {
        // A null URL gives "" so callers can compare the result without null checks.
        return url == null ? "" : UrlUtils.getHostOrEmpty(url);
    }

    public static String getDomain(String url) {
        return getHost(url);
    }

    /** The domain one level up, "b.c" for "a.b.c"; a two-label domain is its own parent. */
    public static String getParentDomain(String domain) {
        if (domain == null) {
            return "";
        }
        // Example: "a.b.c" has a dot at 1 and another at 3, so "b.c" is returned; "b.c" has no
        // second dot and comes back unchanged; a leading dot also leaves the name as it is.
        int dot = domain.indexOf('.');
        return dot > 0 && domain.indexOf('.', dot + 1) > 0 ? domain.substring(dot + 1) : domain;
    }

    public static String getRootDomain(String domain) {
        String parent = getParentDomain(domain);
        // Climbs one label at a time until getParentDomain returns its input: "x.a.b.c" becomes
        // "a.b.c", then "b.c", where it stops. A null domain ends as "".
        while (!parent.equals(domain)) {
            domain = parent;
            parent = getParentDomain(domain);
        }
        return domain;
    }

    public static boolean isThirdParty(String domain, String fromDomain) {
        // A missing domain on either side counts as first-party, so such requests are never
        // treated as third-party.
        if (fromDomain == null || fromDomain.isEmpty() || domain == null || domain.isEmpty()) {
            return false;
        }
        return !getRootDomain(domain).equals(getRootDomain(fromDomain));
    }

    public static int getRequestType(WebResourceRequest request, String pageUrl) {
        // This check must come before the Accept checks, because a top-level navigation could
        // otherwise match text/html and be typed as a subdocument.
        if (request.isForMainFrame()) {
            return NetworkRule.TYPE_DOCUMENT;
        }
        // The Accept prefixes are tried first; the URL decides only when none of them matches or
        // the header is absent.
        String accept = request.getRequestHeaders() == null ? null : request.getRequestHeaders().get("Accept");
        if (accept != null) {
            if (accept.startsWith("text/css")) {
                return NetworkRule.TYPE_STYLESHEET;
            }
            if (accept.startsWith("image/")) {
                return NetworkRule.TYPE_IMAGE;
            }
            if (accept.startsWith("text/html")) {
                return NetworkRule.TYPE_SUBDOCUMENT;
            }
        }
        return getUrlRequestType(request.getUrl().toString(), pageUrl);
    }

    public static int getUrlRequestType(String url, String pageUrl) {
        // Only the path is examined, so a query string does not hide the extension:
        // "/lib/app.JS?v=2" has the path "/lib/app.JS", which lower-cases to "/lib/app.js" and is
        // typed as a script.
        String path = Uri.parse(url).getPath();
        String name = path == null ? "" : path.toLowerCase(Locale.ROOT);
        if (name.endsWith(".js")) {
            return NetworkRule.TYPE_SCRIPT;
        }
        if (name.endsWith(".css")) {
            return NetworkRule.TYPE_STYLESHEET;
        }
        // String.matches must cover the whole name, hence the leading ".*"; the extension has to
        // end the path.
        if (name.matches(".*\\.(png|jpe?g|gif|webp|svg|ico|bmp)")) {
            return NetworkRule.TYPE_IMAGE;
        }
        if (name.matches(".*\\.(woff2?|ttf|otf|eot)")) {
            return NetworkRule.TYPE_FONT;
        }
        if (name.matches(".*\\.(mp4|webm|mp3|m4a|ogg|m3u8|flv)")) {
            return NetworkRule.TYPE_MEDIA;
        }
        // A path with no known extension, or with none at all, falls back to the other type.
        return NetworkRule.TYPE_OTHER;
    }

    /** Every 5-character run of plain text in a pattern, in order; none for a regex pattern. */
    public static String[] getTokens(String pattern) {
        // A pattern of three or more characters wrapped in slashes is a regex and gets no tokens;
        // "/" and "//" are still tokenised.
        if (pattern == null || pattern.length() > 2 && pattern.startsWith("/") && pattern.endsWith("/")) {
            return new String[0];
        }
        Set<String> tokens = new LinkedHashSet<>();
        // Wildcard, separator and anchor characters split the pattern. For example, "||adserver^"
        // gives the part "adserver" and the tokens "adser", "dserv", "serve" and "erver". Parts
        // shorter than 5 characters give none, and the linked set drops repeats while keeping
        // first-seen order.
        for (String part : pattern.split("[*^|]")) {
            for (int i = 0; i + 5 <= part.length(); i++) {
                tokens.add(part.substring(i, i + 5));
            }
        }
        return tokens.toArray(new String[0]);
    }

    /** The first token of the pattern that no rule holds yet, or null. */
    public static String findMatchingKey(String pattern, Set<String> keys) {
        for (String token : getTokens(pattern)) {
            // Returns the earliest token not yet used as a key, or null when every token is taken
            // or the pattern has none.
            if (!keys.contains(token)) {
                return token;
            }
        }
        return null;
    }

    /** Downloads a subscription's list to its file; false when the download fails. */
    public static boolean refresh(String url, String path) {
        if (url == null || path == null) {
            return false;
        }
        File file = new File(path);
        File temp = new File(path + ".tmp");
        if (file.getParentFile() != null) {
            // Missing folders are created first so the temporary file can be written.
            file.getParentFile().mkdirs();
        }
        // The old list stays until the whole new one has arrived.
        if (NetworkUtils.downloadToFile(url, temp) && temp.renameTo(file)) {
            return true;
        }
        // If the download or the rename fails, the partial temporary file is removed and the
        // existing list file is left untouched.
        temp.delete();
        return false;
    }

    /** Reads a downloaded list's title and rule count into its subscription. */
    public static void update(RuleList list) {
        int count = 0;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(list.getPath()), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("! Title:")) {
                    // Eight is the length of "! Title:"; a later title line overwrites an earlier
                    // one, and title lines are never counted because they start with '!'.
                    list.setTitle(line.substring(8).trim());
                } else if (parseItem(line) != null) {
                    count++;
                }
            }
        } catch (IOException e) {
            Logger2.info("CacheUtils", "read " + list.getPath() + " failed: " + e);
        } finally {
            closeQuietly(reader);
        }
        // This runs after the finally block, so after a read error the count reached so far is
        // still stored and the update time is still stamped.
        list.setCount(count);
        list.updatedAt = System.currentTimeMillis();
    }
}
