/*
 * Reads and writes bookmark export files line by line with regular expressions, turning each A tag
 * into a HistoryItem. Reading keeps a stack of open folder names: an H3 heading waits as pending
 * until the next list opens, and each list end pops one name. Writing groups items by their folder
 * string, with one H3 and list per group, in the order the folders first appear.
 */
package app.util;

import android.text.Html;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.model.HistoryItem;

/**
 * Bookmarks in the Netscape bookmark HTML file that browsers import and export: a folder is an
 * H3 heading followed by its list, a bookmark an A tag with its address and date.
 */
public final class BookmarkHtmlUtils {

    /**
     * One tag per line is assumed: every pattern is matched within a single line,
     * case-insensitively, so lowercase exports parse too.
     */
    private static final Pattern FOLDER = Pattern.compile("<H3[^>]*>(.*?)</H3>", Pattern.CASE_INSENSITIVE);
    private static final Pattern LINK = Pattern.compile("<A\\s([^>]*)>(.*?)</A>", Pattern.CASE_INSENSITIVE);
    private static final Pattern HREF = Pattern.compile("HREF=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern ADD_DATE = Pattern.compile("ADD_DATE=\"(\\d+)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern LIST_END = Pattern.compile("</DL>", Pattern.CASE_INSENSITIVE);

    private BookmarkHtmlUtils() {
    }

    /** The bookmarks of the file; folders nest as "outer/inner" in each bookmark's folder. */
    public static List<HistoryItem> readBookmarks(InputStream in) throws IOException {
        List<HistoryItem> items = new ArrayList<>();
        // Names of the folders currently open, outermost first; joined with "/" they give a
        // bookmark's folder.
        List<String> folders = new ArrayList<>();
        // A heading that has been seen but whose list has not opened yet; only the next list start
        // makes it an open folder.
        String pending = null;
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            Matcher folder = FOLDER.matcher(line);
            Matcher link = LINK.matcher(line);
            // The heading test comes first, so a line holding both an H3 and a list start only
            // records the heading.
            if (folder.find()) {
                pending = unescape(folder.group(1));
            } else if (line.toUpperCase().contains("<DL")) {
                if (pending != null) {
                    folders.add(pending);
                    pending = null;
                }
            } else if (LIST_END.matcher(line).find()) {
                // Guarded because the outer list's end arrives when no folder is open.
                if (!folders.isEmpty()) {
                    folders.remove(folders.size() - 1);
                }
            } else if (link.find()) {
                Matcher href = HREF.matcher(link.group(1));
                if (!href.find()) {
                    continue;
                }
                HistoryItem item = new HistoryItem(unescape(href.group(1)), unescape(link.group(2)), String.join("/", folders));
                Matcher date = ADD_DATE.matcher(link.group(1));
                // Dates are kept in seconds, as in the file; a link without ADD_DATE gets the
                // current time in seconds.
                long created = date.find() ? Long.parseLong(date.group(1)) : System.currentTimeMillis() / 1000;
                item.setCreatedAt(created);
                item.setUpdatedAt(created);
                items.add(item);
            }
        }
        return items;
    }

    /** Writes the bookmarks, grouped by folder, and returns how many it wrote. */
    public static int writeBookmarks(OutputStream out, List<HistoryItem> items) throws IOException {
        // Insertion order keeps folders in the order of their first item. Items without a folder
        // share the "" group and are written outside any H3.
        Map<String, List<HistoryItem>> byFolder = new LinkedHashMap<>();
        for (HistoryItem item : items) {
            if (item.isFolderUrl() || item.isEmpty()) {
                continue;
            }
            String folder = item.getFolder() == null ? "" : item.getFolder();
            List<HistoryItem> list = byFolder.get(folder);
            if (list == null) {
                byFolder.put(folder, list = new ArrayList<>());
            }
            list.add(item);
        }
        Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
        writer.write("<!DOCTYPE NETSCAPE-Bookmark-file-1>\n"
                + "<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\n"
                + "<TITLE>Bookmarks</TITLE>\n<H1>Bookmarks</H1>\n<DL><p>\n");
        int count = 0;
        for (Map.Entry<String, List<HistoryItem>> entry : byFolder.entrySet()) {
            // A nested path like "outer/inner" is written as one heading with that text, which
            // readBookmarks turns back into the same folder string.
            boolean inFolder = !entry.getKey().isEmpty();
            if (inFolder) {
                writer.write("    <DT><H3>" + escape(entry.getKey()) + "</H3>\n    <DL><p>\n");
            }
            for (HistoryItem item : entry.getValue()) {
                writer.write((inFolder ? "        " : "    ") + "<DT><A HREF=\"" + escape(item.getUrl())
                        + "\" ADD_DATE=\"" + item.getCreatedAt() + "\">" + escape(item.getTitle()) + "</A>\n");
                count++;
            }
            if (inFolder) {
                writer.write("    </DL><p>\n");
            }
        }
        writer.write("</DL><p>\n");
        // Flushed but not closed, so the caller still owns the stream.
        writer.flush();
        return count;
    }

    private static String escape(String s) {
        return s == null ? "" : Html.escapeHtml(s);
    }

    private static String unescape(String s) {
        // Decodes entities such as &amp; and drops any markup in the text.
        return Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY).toString();
    }
}
