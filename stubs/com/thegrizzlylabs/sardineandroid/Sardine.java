package com.thegrizzlylabs.sardineandroid;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Stand-in for sardine-android's WebDAV client (not served): the calls the app makes.
 */
public interface Sardine {
    void put(String url, File file, String contentType) throws IOException;

    InputStream get(String url) throws IOException;

    boolean exists(String url) throws IOException;

    void createDirectory(String url) throws IOException;

    List<DavResource> list(String url) throws IOException;
}
