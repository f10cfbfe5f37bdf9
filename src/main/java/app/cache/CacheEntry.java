/*
 * Stores one domain's overrides of the global settings, where null or the default value means "use
 * the global value". Several getters are aliases over the same few fields, so, for example,
 * getFilter, isDesktopMode and hasFilter all read desktop. equals and hashCode cover every field,
 * and isEmpty compares against a fresh instance to tell whether anything is overridden.
 */
package app.cache;

import java.util.Objects;

/**
 * One domain's site settings. A Boolean left null and a mode of 0 follow the global setting; user
 * agent id -1000 follows the global agent and -999 uses the custom agent text.
 */
public class CacheEntry {
    public boolean disabled;
    /**
     * Starts at the follow-global value. Each getter with a def argument returns def when its
     * field is null.
     */
    public int userAgentId = -1000;
    public String userAgent;
    public Boolean desktop;
    public Boolean level;
    public Boolean custom;
    public Boolean rule;
    public Boolean match;
    public Boolean javaScript;
    public int secondaryMode;
    public int modeB;

    /**
     * Maps null to the caller's global value. For example, valueOr(null, true) is true and
     * valueOr(false, true) is false.
     */
    public static boolean valueOr(Boolean value, boolean def) {
        return value == null ? def : value;
    }

    public boolean isDisabled() {
        return disabled;
    }

    /** The entry's overrides apply: the domain's switch is not turned off. */
    public boolean isEnabled() {
        return !disabled;
    }

    /**
     * isValid and isCustomized are both just the enabled switch and look at no other field.
     */
    public boolean isValid() {
        return isEnabled();
    }

    public boolean isCustomized() {
        return isEnabled();
    }

    public int getUserAgentId() {
        return userAgentId;
    }

    public int getId() {
        return userAgentId;
    }

    public String getCustomUserAgent(String def) {
        return userAgent == null ? def : userAgent;
    }

    public String getValue(String def) {
        return getCustomUserAgent(def);
    }

    public String getUserAgent(String def) {
        return getCustomUserAgent(def);
    }

    /**
     * hasFilter is true only when desktop is set, whatever its value.
     */
    public boolean hasFilter() {
        return desktop != null;
    }

    public boolean getFilter(boolean def) {
        return valueOr(desktop, def);
    }

    public boolean isDesktopMode(boolean def) {
        return valueOr(desktop, def);
    }

    public boolean hasLevel() {
        return level != null;
    }

    public boolean getLevel(boolean def) {
        return valueOr(level, def);
    }

    public boolean hasFilterOn() {
        return hasLevel();
    }

    public boolean isFilterOn(boolean def) {
        return getLevel(def);
    }

    public boolean hasCustom() {
        return custom != null;
    }

    public boolean getCustom(boolean def) {
        return valueOr(custom, def);
    }

    public boolean getAllowed(boolean def) {
        return getCustom(def);
    }

    public boolean hasRule() {
        return rule != null;
    }

    public boolean getRule(boolean def) {
        return valueOr(rule, def);
    }

    public boolean isSpoof(boolean def) {
        return getRule(def);
    }

    public boolean hasMatch() {
        return match != null;
    }

    public boolean getMatch(boolean def) {
        return valueOr(match, def);
    }

    public boolean isJavaScriptEnabled(boolean def) {
        return valueOr(javaScript, def);
    }

    /** The site's images switch is its level row (DomainSettingsFragment row 4, the images screen's site lists). */
    public boolean isLoadImages(boolean def) {
        return valueOr(level, def);
    }

    public int getSecondaryMode() {
        return secondaryMode;
    }

    /** The word-list level: the secondary mode. */
    public int getLevel() {
        // Shares its name with getLevel(boolean) but reads a different field, so the argument
        // decides which value you get.
        return secondaryMode;
    }

    public int getModeB() {
        return modeB;
    }

    /** The site-rules group: mode B. */
    public int getGroup() {
        return modeB;
    }

    /** Nothing differs from the global settings. */
    public boolean isEmpty() {
        // A fresh entry has disabled false, id -1000, null text and Booleans, and zero modes, so
        // only an entry with all defaults counts as empty.
        return equals(new CacheEntry());
    }

    public boolean isDefault() {
        return isEmpty();
    }

    @Override
    public boolean equals(Object obj) {
        // Uses instanceof, so a CacheResult and a CacheEntry with the same fields are equal. That
        // lets isEmpty work on edited copies.
        if (!(obj instanceof CacheEntry)) {
            return false;
        }
        CacheEntry other = (CacheEntry) obj;
        return disabled == other.disabled && userAgentId == other.userAgentId
                && Objects.equals(userAgent, other.userAgent) && Objects.equals(desktop, other.desktop)
                && Objects.equals(level, other.level) && Objects.equals(custom, other.custom)
                && Objects.equals(rule, other.rule) && Objects.equals(match, other.match)
                && Objects.equals(javaScript, other.javaScript)
                && secondaryMode == other.secondaryMode && modeB == other.modeB;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal entries share a hash.
        return Objects.hash(disabled, userAgentId, userAgent, desktop, level, custom, rule, match, javaScript,
                secondaryMode, modeB);
    }
}
