/*
 * Small string helpers: cutting a string to a length, splitting on a literal character, and the
 * shrug placeholder text.
 */
package app.ui.util;

import java.util.ArrayList;
import java.util.List;

public final class StringUtils {

    private StringUtils() {
    }

    /** At most max characters; null stays null. */
    public static String truncate(String s, int max) {
        // max must not be negative, or substring throws; for example, truncate("hello", 3) gives
        // "hel".
        return s == null || s.length() <= max ? s : s.substring(0, max);
    }

    /** The non-empty trimmed parts between separators. */
    public static List<String> split(String s, char separator) {
        List<String> parts = new ArrayList<>();
        // The separator is quoted, so characters such as '.' or '|' split literally rather than as
        // regex. For example, " a, ,b " split on ',' gives [a, b]. A null s throws.
        for (String part : s.split(java.util.regex.Pattern.quote(String.valueOf(separator)))) {
            if (!part.trim().isEmpty()) {
                parts.add(part.trim());
            }
        }
        return parts;
    }

    /** The title of an empty view that has only a description: a shrug, shown large. */
    public static String placeholder() {
        return "¯\\_(ツ)_/¯";
    }
}
