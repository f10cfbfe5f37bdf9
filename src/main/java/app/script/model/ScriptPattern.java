package app.script.model;

import app.userscript.util.JsonUtils;
import app.userscript.util.PatternMatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Represents a pattern-based script configuration.
 *
 * <p>This class defines URL matching patterns, execution context, dependencies,
 * and packed configuration flags for script execution.</p>
 */
public class ScriptPattern {
    /**
     * id is numeric and used by ScriptStore. scriptId is the name string used by getByName.
     */
    public int id;
    public String scriptId;
    public String[] includes;
    public String[] excludes;
    public String[] requires;
    public String[][] resources;
    public String content;
    /**
     * Bit layout: bit 0 is enabled, bits 1-3 are mode, and bits 4 and up are set by setRunAt. For
     * example, enabled with mode 2 and setRunAt(3) gives 1 | 2<<1 | 3<<4 = 1 + 4 + 48 = 53.
     */
    public int packed;
    public int grant;

    /** Converts ScriptContent object to ScriptPattern instance
     * @param aContent Input script content 
     * @return The created pattern, or {@code null} if the content is {@code null} */
    public static ScriptPattern fromContent(ScriptContent aContent) {
        if (aContent == null)
            return null;

        ScriptPattern sp = new ScriptPattern();

        sp.setId(aContent.getId());
        sp.setScriptId(aContent.getScriptId());

        sp.setEnabled(aContent.isEnabled());
        // Content runAt goes into the three-bit mode field, so only its low 3 bits survive.
        // Content mask becomes grant, and content flags fill bits 4 and up.
        sp.setMode(aContent.getRunAt());
        sp.setGrant(aContent.getMask());
        sp.setRunAt(aContent.getFlags());

        /* merge matches into includes */
        List<String> combined = new ArrayList<>();
        // Matches come before includes in the merged array, and each list's order is kept. If both
        // are empty or unparsable, includes stays null.
        List<String> list = JsonUtils.parseJsonArray(aContent.getMatches());
        if (list != null && !list.isEmpty())
            combined.addAll(list);

        list = JsonUtils.parseJsonArray(aContent.getIncludes());
        if (list != null && !list.isEmpty())
            combined.addAll(list);

        sp.setIncludes(combined.isEmpty() ? null : combined.toArray(new String[0]));

        /* merge exclude matches into excludes */
        combined = new ArrayList<>();
        list = JsonUtils.parseJsonArray(aContent.getExcludeMatches());
        if (list != null && !list.isEmpty())
            combined.addAll(list);

        list = JsonUtils.parseJsonArray(aContent.getExcludes());
        if (list != null && !list.isEmpty())
            combined.addAll(list);

        sp.setExcludes(combined.isEmpty() ? null : combined.toArray(new String[0]));

        /* Parse requires */
        list = JsonUtils.parseJsonArray(aContent.getRequires());
        // Empty or unparsable requires are stored as null, not as an empty array.
        sp.setRequires(list == null || list.isEmpty() ? null : list.toArray(new String[0]));

        /* Parse resources */
        Map<String, String> map = JsonUtils.parseJsonMap(aContent.getResources());
        if (map != null && !map.isEmpty()) {
            // Each row is a {name, value} pair in the map's iteration order. With no resources the
            // field stays null.
            String[][] resArr = new String[map.size()][2];
            int i = 0;
            for (Map.Entry<String, String> entry : map.entrySet()) {
                resArr[i][0] = entry.getKey();
                resArr[i][1] = entry.getValue();
                i++;
            }
            sp.setResources(resArr);
        }

        /* Set content */
        sp.setContent(aContent.getContent() == null ? "" : aContent.getContent());

        return sp;
    }

    /** 
     * Retrieves the content associated with this object.
     * @return The stored content 
     */
    public String getContent() {
        return content;
    }

    /**
     * Extracts the value stored in the upper bits (4 and above) of the packed flags.
     * @return Stored value 
     */
    public int getRunAt() {
        // Arithmetic shift, so a negative value stored by setRunAt comes back negative.
        return packed >> 4;
    }

    /**
     * Retrieves grant permissions value.
     *
     * @return Grant permissions bit field 
     */
    public int getGrant() {
        return grant;
    }

    /**
     * Retrieves the numeric ID of this object.
     * @return The unique identifier 
     */
    public int getId() {
        return id;
    }

    /**
     * Retrieves required dependencies.
     * @return Array of required resources 
     */
    public String[] getRequires() {
        return requires;
    }

    /**
     * Retrieves external resources configuration.
     * @return Array of resource mappings 
     */
    public String[][] getResources() {
        return resources;
    }

    /**
     * Extracts the value stored in bits 1-3 of the packed flags.
     * @return Execution mode identifier 
     */
    public int getMode() {
        // Always returns 0 to 7.
        return (packed >> 1) & 7;
    }

    /**
     * Retrieves associated script ID.
     * @return The script unique identifier 
     */
    public String getScriptId() {
        return scriptId;
    }

    /**
     * Checks if this object is enabled.
     * @return {@code true} if enabled, {@code false} otherwise 
     */
    public boolean isEnabled() {
        return (packed & 1) == 1;
    }

    /**
     * Stores the provided content string.
     * @param aContent The content to be stored 
     */
    public void setContent(String aContent) {
        content = aContent;
    }

    /**
     * Sets or clears the enabled bit in the packed flags.
     * @param aEnabled {@code true} to enable, {@code false} to disable 
     */
    public void setEnabled(boolean aEnabled) {
        if (aEnabled)
            packed |= 1;
        else
            packed &= 0xfffffffe;
    }

    /**
     * Sets excluded URL patterns.
     * @param aExcludes Array of excluded patterns 
     */
    public void setExcludes(String[] aExcludes) {
        excludes = aExcludes;
    }

    /**
     * Stores the value in the upper bits (4 and above) of the packed flags.
     * @param aRunAt Value to store 
     */
    public void setRunAt(int aRunAt) {
        // Keeps bits 0-3. Bits of aRunAt above bit 27 are shifted out and lost.
        packed = (packed & 15) | (aRunAt << 4);
    }

    /**
     * Sets grant permissions value.
     * @param aGrant The bit field representing grant permissions 
     */
    public void setGrant(int aGrant) {
        grant = aGrant;
    }

    /**
     * Sets the numeric ID of this object.
     * @param aId The unique identifier 
     */
    public void setId(int aId) {
        id = aId;
    }

    /**
     * Sets URL patterns to include.
     * @param aInclude Array of included patterns 
     */
    public void setIncludes(String[] aInclude) {
        includes = aInclude;
    }

    /**
     * Sets required dependencies.
     * @param aRequire Array of required resources 
     */
    public void setRequires(String[] aRequire) {
        requires = aRequire;
    }

    /**
     * Sets external resources configuration.
     * @param aResource Array of resource mappings 
     */
    public void setResources(String[][] aResource) {
        resources = aResource;
    }

    /**
     * Stores the lowest three bits of the value in bits 1-3 of the packed flags.
     * @param aMode Execution mode identifier 
     */
    public void setMode(int aMode) {
        // The mask 0xFFFFFFF1 keeps bit 0 and bits 4 and up while replacing bits 1-3. For example,
        // packed 53 with mode 5 gives 49 | 10 = 59.
        packed = (aMode & 7) << 1 | packed & 0xFFFFFFF1;
    }

    /**
     * Returns a string representation of this ScriptPattern object.
     * <p>
     * The string includes the object's ID, script ID, included patterns,
     * excluded patterns, required resources, resources, content, flags and grant.
     * </p>
     *
     * @return String representation of this ScriptPattern object
     */
    @Override
    public String toString() {
        return "ScriptPattern{" +
                "id=" + id +
                ", scriptId='" + scriptId + '\'' +
                ", includes=" + Arrays.toString(includes) +
                ", excludes=" + Arrays.toString(excludes) +
                ", requires=" + Arrays.toString(requires) +
                ", resources=" + Arrays.toString(resources) +
                ", content='" + content + '\'' +
                ", flags=" + packed +
                ", grant=" + grant +
                '}';
    }

    /**
     * Sets the script's ID.
     *
     * @param aScriptId The unique identifier to assign to the script
     */
    public void setScriptId(String aScriptId) {
        scriptId = aScriptId;
    }

    /**
     * Checks if the specified URL matches this pattern's include/exclude rules.
     * 
     * <p>A URL is considered a match if:</p>
     * <ul>
     *   <li>It does NOT match any exclusion pattern</li>
     *   <li>It matches at least one inclusion pattern (or if no includes are specified)</li>
     * </ul>
     * 
     * @param aUrl The URL to match against the patterns
     * @return true if the URL matches the inclusion rules, false otherwise
     */
    public boolean matchesUrl(String aUrl) {
        // A null or empty URL never matches, even when no includes are set.
        if (aUrl == null || aUrl.isEmpty())
            return false;
        
        /* Check exclusion patterns first */
        if (excludes != null) {
            // Exclusions are checked first, so a URL matching both lists is rejected.
            for (String exclude : excludes) {
                if (PatternMatcher.matchesPattern(exclude, aUrl))
                    return false;
            }
        }
        
        /* If no inclusions specified, match all */
        if (includes == null || includes.length == 0)
            return true;
        
        /* Check inclusion patterns */
        for (String include : includes) {
            if (PatternMatcher.matchesPattern(include, aUrl))
                return true;
        }
        
        return false;
    }
}
