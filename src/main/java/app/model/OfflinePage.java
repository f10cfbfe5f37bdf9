/*
 * Describes a saved page file by its Uri, display name, MIME type, size and modification time.
 * lastModified serves as its Timestamped value.
 */
package app.model;

import android.net.Uri;

import app.date.Timestamped;

public class OfflinePage implements Timestamped {
    public long lastModified;
    public String mimeType;
    public String name;
    public long size;
    public Uri uri;

    /**
     * Name and MIME type start null, and lastModified starts at 0.
     */
    public OfflinePage(Uri fileUri) {
        this(fileUri, null, null, 0);
    }

    /**
     * No constructor sets size, so it stays 0 until setSize is called.
     */
    public OfflinePage(Uri fileUri, String name, String mimeType, long lastModified) {
        this.uri = fileUri;
        this.name = name;
        this.mimeType = mimeType;
        this.lastModified = lastModified;
    }

    @Override // app.date.Timestamped
    public long getTimestamp() {
        return this.lastModified;
    }

    public Uri getUri() {
        return this.uri;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public String getName() {
        return this.name;
    }

    public long getSize() {
        return this.size;
    }

    /**
     * uri must be non-null here, or the call throws NullPointerException.
     */
    public String getUriString() {
        return this.uri.toString();
    }

    /**
     * The match is exact and case-sensitive, and a null MIME type gives false.
     */
    public boolean isPdf() {
        return "application/pdf".equals(this.mimeType);
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String toString() {
        return "OfflinePage{fileUri=" + this.uri + ", name='" + this.name + "', mimeType='" + this.mimeType + "', lastModified=" + this.lastModified + '}';
    }
}
