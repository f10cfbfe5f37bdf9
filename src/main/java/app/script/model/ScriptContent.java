package app.script.model;

/**
 * Represents the full content and metadata of a script.
 * 
 * <p>This class is used to transfer or store script data, including
 * identification, content, matching information, dependencies, and flags.</p>
 */
public class ScriptContent {
    /**
     * Numeric ID used for list lookups. scriptId is the string name matched by
     * ScriptList.getByName.
     */
    public int id;
    public String scriptId;
    public String content;
    /**
     * Pattern fields hold JSON arrays, and resources holds a JSON object.
     * ScriptPattern.fromContent parses them.
     */
    public String matches;
    public String excludeMatches;
    public String includes;
    public String excludes;
    public String requires;
    public String resources;
    /**
     * fromContent copies mask into ScriptPattern.grant and stores flags in the upper bits of
     * ScriptPattern.packed.
     */
    public int mask;
    /**
     * Defaults to 1, which fromContent places into the three-bit mode field of
     * ScriptPattern.packed.
     */
    public int runAt = 1;
    public int flags;
    public boolean enabled;

    /**
     * Sets the script's unique identifier.
     * @param aScriptId The script unique identifier.
     */
    public void setScriptId(String aScriptId) {
        scriptId = aScriptId;
    }
    
    /** 
     * Combines existing mask with new mask using bitwise OR
     * @param aAdd Mask to add to current mask
     */
    public void addMask(int aAdd) {
        // Only ever adds bits; use setMask to clear any.
        mask |= aAdd;
    }
    
    /** 
     * Retrieves script content.
     * @return The script content 
     */
    public String getContent() {
        return content;
    }
    
    /** Retrieves exclude URL patterns
     * @return Excluded URL patterns string */
    public String getExcludeMatches() {
        return excludeMatches;
    }

    /**
     * Retrieves exclude patterns string.
     * @return Excluded patterns as string 
     */
    public String getExcludes() {
        return excludes;
    }
    
    /**
     * Retrieves flags value.
     * @return Flag bit field 
     */
    public int getFlags() {
        return flags;
    }
    
    /**
     * Retrieves mask value.
     * @return Mask bit field 
     */
    public int getMask() {
        return mask;
    }

    /** 
     * Retrieves script ID.
     * @return Script unique identifier 
     */
    public int getId() {
        return id;
    }
    
    /** 
     * Retrieves include patterns.
     * @return Included patterns string 
     */
    public String getIncludes() {
        return includes;
    }
    
    /** Retrieves URL patterns
     * @return Matches string  */
    public String getMatches() {
        return matches;
    }
    
    /** 
     * Retrieves required dependencies.
     * @return Required dependencies string 
     */
    public String getRequires() {
        return requires;
    }
    
    /**
     * Retrieves external resources.
     * @return Resources string 
     */
    public String getResources() {
        return resources;
    }

    /**
     * Retrieves execution timing identifier.
     * @return Run-at identifier 
     */
    public int getRunAt() {
        return runAt;
    }

    /** Retrieves script name identifier 
     * @return String */
    public String getScriptId() {
        return scriptId;
    }

    /**
     * Checks if script is enabled.
     * @return {@code true} if enabled, {@code false} otherwise 
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets script content.
     * @param aContent Script content 
     */
    public void setContent(String aContent) {
        content = aContent;
    }

    /**
     * Sets activation status.
     *
     * @param aEnabled {@code true} to enable, {@code false} to disable 
     */
    public void setEnabled(boolean aEnabled) {
        enabled = aEnabled;
    }

    /**
     * Sets exclude URL patterns.
     * @param aExcludeMatches String containing excluded URL patterns
     */
    public void setExcludeMatches(String aExcludeMatches) {
        excludeMatches = aExcludeMatches;
    }

    /**
     * Sets exclude patterns.
     * @param aExcludes String containing excluded patterns 
     */
    public void setExcludes(String aExcludes) {
        excludes = aExcludes;
    }
    
    /**
     * Sets flags value.
     * @param aFlags Flag bit field 
     */
    public void setFlags(int aFlags) {
        flags = aFlags;
    }
    
    /**
     * Sets mask value.
     * @param aMask Mask bit field 
     */
    public void setMask(int aMask) {
        mask = aMask;
    }

    /**
     * Sets script ID.
     * @param aId Script unique identifier 
     */
    public void setId(int aId) {
        id = aId;
    }

    /**
     * Sets include patterns.
     * @param aIncludes String containing included patterns 
     */
    public void setIncludes(String aIncludes) {
        includes = aIncludes;
    }

    /**
     * Sets URL patterns
     *
     * @param aMatches patterns string 
     */
    public void setMatches(String aMatches) {
        matches = aMatches;
    }

    /**
     * Sets required dependencies.
     * @param aRequires String containing required dependencies 
     */
    public void setRequires(String aRequires) {
        requires = aRequires;
    }

    /**
     * Sets external resources.
     * @param aResources String containing resources 
     */
    public void setResources(String aResources) {
        resources = aResources;
    }

    /**
     * Sets execution timing.
     *
     * @param aRunAt Execution timing identifier
     */
    public void setRunAt(int aRunAt) {
        runAt = aRunAt;
    }

    /** 
     * Generates a string representation of the ScriptContent object.
     * 
     * <p>This method provides a formatted string containing the ID, script ID,
     * content length, URL matching patterns, execution settings, dependencies, and flags.</p>
     * 
     * @return A string representation of the ScriptContent object 
     */
    @Override
    public String toString() {
        // Logs the content length rather than the text, with -1 meaning null content, so large
        // scripts do not flood logs.
        return "ScriptContent{" +
                "id=" + id +
                ", scriptId='" + scriptId + '\'' +
                ", contentLength='" + (content == null ? -1 : content.length()) + '\'' +
                ", matches='" + matches + '\'' +
                ", excludeMatches='" + excludeMatches + '\'' +
                ", includes='" + includes + '\'' +
                ", excludes='" + excludes + '\'' +
                ", runAt=" + runAt +
                ", requires='" + requires + '\'' +
                ", resources='" + resources + '\'' +
                ", flags=" + flags +
                ", enabled=" + enabled +
                '}';
    }
}
