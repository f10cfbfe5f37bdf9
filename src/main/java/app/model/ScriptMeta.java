/*
 * Pairs a script id with the comma-separated patterns parsed from a string.
 */
package app.model;

import app.ui.util.StringUtils;

import java.util.Arrays;

public class ScriptMeta {
    public final int id;
    public final String[] patterns;

    public ScriptMeta(int id, String script) {
        this.id = id;
        // Null or empty input gives an empty array without calling split.
        this.patterns = script == null || script.isEmpty() ? new String[0] : StringUtils.split(script, ',').toArray(new String[0]);
    }

    public String toString() {
        return "ScriptMeta{id=" + this.id + ", patterns=" + Arrays.toString(this.patterns) + '}';
    }
}
