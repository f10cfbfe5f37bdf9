package com.thegrizzlylabs.sardineandroid;

import java.util.Date;

/**
 * Stand-in for sardine-android's listing entry: a path with its creation and modification dates.
 */
public class DavResource {
    public final String path;
    public final Date creation;
    public final Date modified;

    public DavResource(String path, Date creation, Date modified) {
        this.path = path;
        this.creation = creation;
        this.modified = modified;
    }

    public String getPath() {
        return path;
    }

    public Date getCreation() {
        return creation;
    }

    public Date getModified() {
        return modified;
    }
}
