/*
 * Adds setters to CacheEntry so an entry can be changed, while read paths keep the plain type.
 * Many methods are aliases that forward to one setter, for example setActive, markModified and
 * setCustomized, which all write disabled inverted. Changes exist only in this object until it is
 * stored again.
 */
package app.cache;

/**
 * A domain's site settings being edited; put it back into the store to keep the change.
 */
public class CacheResult extends CacheEntry {
    /**
     * The only method that writes disabled directly. All the "active" aliases pass their argument
     * negated.
     */
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setActive(boolean active) {
        setDisabled(!active);
    }

    /**
     * markModified(true) leaves the entry enabled and markModified(false) disables it.
     */
    public void markModified(boolean modified) {
        setActive(modified);
    }

    public void setCustomized(boolean customized) {
        setActive(customized);
    }

    public void setUserAgentId(int id) {
        this.userAgentId = id;
    }

    public void setFlag(int id) {
        setUserAgentId(id);
    }

    public void setCustomUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setContent(String userAgent) {
        setCustomUserAgent(userAgent);
    }

    public void setFilter(boolean desktop) {
        this.desktop = desktop;
    }

    public void clearFilter() {
        this.desktop = null;
    }

    public void setLevel(boolean level) {
        this.level = level;
    }

    public void clearLevel() {
        this.level = null;
    }

    public void setFilterOn(boolean on) {
        setLevel(on);
    }

    public void clearFilterOn() {
        clearLevel();
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public void clearCustom() {
        this.custom = null;
    }

    public void setAllowed(boolean allowed) {
        setCustom(allowed);
    }

    /** Drops the site's permission choice. */
    public void reset() {
        clearCustom();
    }

    public void setRule(boolean rule) {
        this.rule = rule;
    }

    public void clearRule() {
        this.rule = null;
    }

    public void setSpoof(boolean spoof) {
        setRule(spoof);
    }

    public void clearSpoof() {
        clearRule();
    }

    public void setMatch(boolean match) {
        this.match = match;
    }

    public void clearMatch() {
        this.match = null;
    }

    public void setSecondaryMode(int mode) {
        this.secondaryMode = mode;
    }

    /**
     * The int overload sets secondaryMode, while setLevel(boolean) sets the level Boolean. The
     * argument type decides which field changes.
     */
    public void setLevel(int level) {
        setSecondaryMode(level);
    }

    public void setModeB(int mode) {
        this.modeB = mode;
    }

    public void setMode(int mode) {
        setModeB(mode);
    }

    /**
     * setMode and setCount are both aliases for setModeB.
     */
    public void setCount(int group) {
        setModeB(group);
    }

    /** Drops every override. */
    public void clear() {
        // Values are copied from a fresh CacheEntry, so afterwards isEmpty is true and encode
        // produces "{}".
        CacheEntry empty = new CacheEntry();
        disabled = empty.disabled;
        userAgentId = empty.userAgentId;
        userAgent = null;
        desktop = level = custom = rule = match = javaScript = null;
        secondaryMode = modeB = 0;
    }
}
