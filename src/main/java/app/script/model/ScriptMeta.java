package app.script.model;

/**
 * Represents metadata for a script.
 * 
 * <p>This class holds information about the script such as its name,
 * version, source URLs, timestamps, and status.</p>
 */
public class ScriptMeta {
    /**
     * Plain metadata holder with public fields, so the setters are not the only way to change
     * values.
     */
    public int id;
    public String name;
    public String version;
    public String iconUrl;
    public String homepageUrl;
    public String supportUrl;
    public String downloadUrl;
    public long lastUpdatedAt;
    public long createdAt;
    public boolean enabled;
    /**
     * Marks metadata as incomplete. It is the only field whose setter has a side effect.
     */
    public boolean incomplete;

    /**
     * Retrieves the creation timestamp.
     * @return Creation time 
     */
    public long getCreatedAt() {
        return createdAt;
    }

    /**
     * Retrieves the download URL for the script.
     * @return The download URL 
     */
    public String getDownloadUrl() {
        return downloadUrl;
    }

    /**
     * Retrieves the homepage URL of the script.
     * @return The homepage URL 
     */
    public String getHomepageUrl() {
        return homepageUrl;
    }

    /**
     * Retrieves the URL of the script's icon.
     * @return The icon URL 
     */
    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Retrieves the script's ID.
     * @return The unique identifier 
     */
    public int getId() {
        return id;
    }

    /**
     * Retrieves the last update timestamp.
     * @return Last update time 
     */
    public long getLastUpdatedAt() {
        return lastUpdatedAt;
    }

    /**
     * Retrieves the script's name.
     * @return The script name 
     */
    public String getName() {
        return name;
    }

    /**
     * Retrieves the script's version.
     * @return The version string 
     */
    public String getVersion() {
        return version;
    }

    /**
     * Checks if the script is enabled.
     * @return {@code true} if enabled, {@code false} otherwise 
     */
    public boolean isEnabled() {
        return enabled;
    }

    /** 
     * Indicates whether the script metadata is incomplete.
     *
     * @return {@code true} if metadata is marked incomplete; {@code false} otherwise
     */
    public boolean isIncomplete() {
        return incomplete;
    }
    
    /** 
     * Sets the creation timestamp.
     * @param aCreatedAt Creation time 
     */
    public void setCreatedAt(long aCreatedAt) {
        createdAt = aCreatedAt;
    }

    /** 
     * Sets the download URL for the script.
     * @param aDownloadUrl The download URL 
     */
    public void setDownloadUrl(String aDownloadUrl) {
        downloadUrl = aDownloadUrl;
    }

    /** 
     * Sets the activation status of the script.
     *
     * @param aEnabled {@code true} to enable the script; {@code false} to disable
     */
    public void setEnabled(boolean aEnabled) {
        enabled = aEnabled;
    }

    /** 
     * Sets the homepage URL for the script.
     * @param aHomepageUrl The homepage URL 
     */
    public void setHomepageUrl(String aHomepageUrl) {
        homepageUrl = aHomepageUrl;
    }

    /** 
     * Sets the URL for the script's icon.
     * @param aIconUrl The icon URL 
     */
    public void setIconUrl(String aIconUrl) {
        iconUrl = aIconUrl;
    }

    /** 
     * Sets the script's ID.
     * @param aId The unique identifier 
     */
    public void setId(int aId) {
        id = aId;
    }

    /**
     * Sets the completeness state of this script.
     *
     * @param aIncomplete true if the script is incomplete; false if it is complete
     */
    public void setIncomplete(boolean aIncomplete) {
        this.incomplete = aIncomplete;
    }

    /** 
     * Sets the last update timestamp.
     * @param aLastUpdatedAt Last update time 
     */
    public void setLastUpdatedAt(long aLastUpdatedAt) {
        lastUpdatedAt = aLastUpdatedAt;
    }

    /** 
     * Sets the script's name.
     * @param aName The script name 
     */
    public void setName(String aName) {
        name = aName;
    }

    /** 
     * Sets the support URL for the script.
     * @param aSupportUrl The support URL 
     */
    public void setSupportUrl(String aSupportUrl) {
        supportUrl = aSupportUrl;
    }

    /** 
     * Sets the script's version.
     * @param aVersion The version string 
     */
    public void setVersion(String aVersion) {
        version = aVersion;
    }

    /** 
     * Generates a string representation of the ScriptMeta object.
     * 
     * <p>This method provides a formatted string containing the script's metadata
     * including ID, name, version, URLs, timestamps, and enabled status.</p>
     * 
     * @return A string representation of the ScriptMeta object 
     */
    @Override
    public String toString() {
        // incomplete is not included in this output.
        return "ScriptMeta{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", version='" + version + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", homepageUrl='" + homepageUrl + '\'' +
                ", supportUrl='" + supportUrl + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", lastUpdatedAt=" + lastUpdatedAt +
                ", createdAt=" + createdAt +
                ", enabled=" + enabled +
                '}';
    }
}
