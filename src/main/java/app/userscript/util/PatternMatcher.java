package app.userscript.util;

public class PatternMatcher {
    public static String stripDelimiters(String str) {
        // Requires at least two characters and drops the first and last one, so "/abc/" gives
        // "abc"; a shorter string throws.
        return str.substring(1, str.length() - 1);
    }

    // A pattern enclosed in slashes, such as "/abc/", is treated as a regular expression
    public static boolean isRegexPattern(String pattern) {
        return pattern.length() >= 2 && pattern.startsWith("/") && pattern.endsWith("/");
    }

    /**
     * An empty pattern matches everything, and matching ignores case for regex and wildcard
     * alike: regex uses case-insensitive flags, wildcard lowercases both sides first.
     */
    public static boolean matchesPattern(String pattern, String str) {
        if (pattern.length() == 0) {
            return true;
        }
        if (isRegexPattern(pattern)) {
            // The regex is wrapped in ".*" because String.matches must cover the whole input,
            // which turns it into a substring search.
            return str.matches("(?iu).*" + stripDelimiters(pattern) + ".*");
        }
        pattern = pattern.toLowerCase();
        str = str.toLowerCase();
        return matchesWildcard(pattern, str);
    }

    // Wildcard match where '*' matches any sequence and '\' escapes the next character
    public static boolean matchFrom(String pattern, int patternIndex, String str, int strIndex) {
        int patternLength = pattern.length();
        int strLength = str.length();
        while (true) {
            if (patternIndex == patternLength) {
                return strIndex == strLength;
            }
            char patternChar = pattern.charAt(patternIndex);
            if (patternChar == '*') {
                patternIndex++;
                // A trailing '*' matches the rest of the string, including nothing.
                if (patternIndex >= patternLength) {
                    return true;
                } else {
                    while (!matchFrom(pattern, patternIndex, str, strIndex)) {
                        // Stops only after trying the position at the end of the string, so a '*'
                        // can also match the empty tail.
                        if (strIndex == strLength) {
                            return false;
                        }
                        strIndex++;
                    }
                    return true;
                }
            }
            // The string ran out while the pattern still needs a literal character.
            if (strIndex == strLength) {
                return false;
            }
            if (patternChar == '\\') {
                patternIndex++;
                // A lone trailing '\' has nothing to escape and never matches.
                if (patternIndex >= patternLength) {
                    return false;
                }
                patternChar = pattern.charAt(patternIndex);
            }
            if (patternChar != str.charAt(strIndex)) {
                return false;
            }
            patternIndex++;
            strIndex++;
        }
    }

    public static boolean matchesWildcard(String pattern, String str) {
        return matchFrom(pattern, 0, str, 0);
    }
}
