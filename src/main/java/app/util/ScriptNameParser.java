/*
 * Derives a display name from script text, trying a leading block comment, then a userscript
 * metadata header, then the text itself cut to 128 characters with newlines turned into spaces;
 * null or blank input yields an empty string.
 */
package app.util;

import java.util.Scanner;

import app.log.Logger2;

public class ScriptNameParser {

    public static String parseScriptName(String script) {
        if (script == null) {
            return "";
        }
        String value = script.trim();
        if (value.isEmpty()) {
            return "";
        }

        if (value.startsWith("/*")) {
            int end = value.indexOf("*/");
            if (end > 0) {
                value = value.substring(0, end + 2);
            }
            int start = -1;
            String[] labels = {"name:", "title:", "name ", "title "};
            for (int i = 0; start < 0 && i < labels.length; i++) {
                start = value.indexOf(labels[i]);
                if (start >= 0) {
                    start += labels[i].length();
                }
            }
            start = Math.max(2, start);
            int newLine = value.indexOf("\n", start);
            end = newLine < 0 ? Math.max(start, value.length() - 2) : newLine;
            return value.substring(start, end).trim();
        }

        try {
            Scanner scanner = new Scanner(value);
            try {
                boolean header = false;
                while (scanner.hasNextLine()) {
                    String line = scanner.nextLine().trim();
                    if (line.isEmpty()) {
                        continue;
                    }
                    // Only an unbroken run of // lines is scanned, and the first non-comment line
                    // ends the search; @name counts only after the exact opening marker, so "//
                    // @name  My Script" gives "My Script".
                    if (!line.startsWith("//")) {
                        break;
                    }
                    if ("// ==UserScript==".equals(line)) {
                        header = true;
                    } else if (header) {
                        int index = line.indexOf("@name");
                        if (index > 0) {
                            return line.substring(index + 5).trim();
                        }
                    }
                    if ("// ==/UserScript==".equals(line)) {
                        break;
                    }
                }
            } finally {
                scanner.close();
            }
        } catch (Exception e) {
            Logger2.debug(e);
        }

        if (value.length() > 128) {
            value = value.substring(0, 128);
        }
        return value.replace("\n", " ").trim();
    }
}
