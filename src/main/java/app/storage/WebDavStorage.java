/*
 * Implements remote storage over WebDAV with a Sardine client on OkHttp, using basic or digest
 * authentication. Each remote path has a local copy in a flat temp directory, named by the MD5 of
 * the path. put compares against that copy to skip unchanged uploads, and openStream refreshes it
 * on download. Per-path timestamps live in fileIndices, which are loaded at construction from a
 * timestamp file beside the temp directory and rewritten by saveIndex.
 */
package app.storage;

import com.burgstaller.okhttp.CachingAuthenticatorDecorator;
import com.burgstaller.okhttp.basic.BasicAuthenticator;
import com.burgstaller.okhttp.digest.CachingAuthenticator;
import com.burgstaller.okhttp.digest.Credentials;
import com.burgstaller.okhttp.digest.DigestAuthenticator;
import com.thegrizzlylabs.sardineandroid.DavResource;
import com.thegrizzlylabs.sardineandroid.Sardine;
import com.thegrizzlylabs.sardineandroid.impl.OkHttpSardine;

import app.util.CacheUtil;
import app.util.FileUtils;
import app.util.StringCodec;

import okhttp3.OkHttpClient;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import timber.log.Timber;

import org.json.JSONException;
import org.json.JSONObject;

public class WebDavStorage implements RemoteStorage {
    public final String baseUrl;
    public final Sardine client;
    public final String id;
    public final String tempDirectory;
    /**
     * Keyed by the remote path as passed to put and fetchRemoteModified; getFileIndex creates
     * entries on demand.
     */
    public final Map<String, SyncingFileIndex> fileIndices;

    public WebDavStorage(String id, WebDavConfig config, String tempDirectory) {
        if (id == null) throw new NullPointerException("id == null");
        if (config == null) throw new NullPointerException("webDavConfig == null");
        if (tempDirectory == null) throw new NullPointerException("tempDirectory == null");
        this.id = id;
        this.tempDirectory = tempDirectory;
        this.fileIndices = new HashMap<>();

        // Timestamps load before the client is built; loadTimestamps needs only tempDirectory,
        // which is already set.
        loadTimestamps();

        OkHttpClient.Builder okb = new OkHttpClient.Builder();
        Credentials cred = new Credentials(config.getUser(), config.getPassword());
        // Digest authentication goes through a caching decorator backed by authCache; otherwise
        // basic authentication uses the same credentials.
        if (config.isDigestAuth()) {
            ConcurrentHashMap<String, CachingAuthenticator> authCache = new ConcurrentHashMap<>();
            DigestAuthenticator digestAuthenticator = new DigestAuthenticator(cred);
            okb.authenticator(new CachingAuthenticatorDecorator(digestAuthenticator, authCache));
        } else {
            okb.authenticator(new BasicAuthenticator(cred));
        }
        this.client = new OkHttpSardine(okb.build());
        this.baseUrl = config.getUrl();
    }

    @Override
    public boolean clearLocalCopies() {
        // Only the temp directory is removed; the timestamp file sits in its parent and survives.
        return CacheUtil.deleteRecursively(new File(tempDirectory));
    }

    @Override
    public void put(String filePath, File file, String mimeType) throws IOException {
        requireName(filePath);
        if (file == null) throw new NullPointerException("file == null");
        if (!file.exists())
            throw new FileNotFoundException("File not found at " + file.getAbsolutePath());

        // don't upload if file is not modified
        File index = getTempFile(filePath, true);
        // The local copy holds what was last uploaded or downloaded. compareFileBytes returning -1
        // counts as no difference, so only the sync time is refreshed and nothing is sent.
        if (index.isFile()) {
            long diff = FileUtils.compareFileBytes(index, file);
            if (diff == -1) {
                Timber.d("no diff for %s", filePath);
                getFileIndex(filePath).markSynced(System.currentTimeMillis());
                return;
            }
        }

        // Parent collections are created before the PUT; for "a/b/c.json" this checks "a/" and
        // "a/b/".
        ensureParentDirectories(filePath);

        String url = joinPath(baseUrl, filePath);
        Timber.d("put: %s", url);
        if (mimeType == null) {
            mimeType = "application/octet-stream";
        }
        // A failed upload throws before the local copy is replaced, so the next put still sees the
        // change.
        client.put(url, file, mimeType);

        // copying the file to save local copy of file
        FileUtils.copyFile(file, getTempFile(filePath, true));

        // The remote time is re-read after the upload so the index holds the server's new
        // modification time.
        SyncingFileIndex si = getFileIndex(filePath);
        si.setRemoteModified(fetchRemoteModified(filePath));
        si.markSynced(System.currentTimeMillis());
    }

    @Override
    public void delete(String filePath, boolean original) throws IOException {
        // Removes only the local copy; the remote file stays in place.
        File file = getTempFile(filePath, original);
        if (file.isFile()) {
            file.delete();
        }
    }

    @Override
    public long getLastSynced(String filePath) {
        requireName(filePath);
        return getFileIndex(filePath).getLastSynced();
    }

    @Override
    public void saveIndex() {
        File file = getTimestampFile();
        // Rewrites the whole file with one JSON object per line; an IOException is only logged.
        try (BufferedWriter w = new BufferedWriter(new FileWriter(file))) {
            for (SyncingFileIndex index : fileIndices.values()) {
                JSONObject obj = index.toJson();
                if (obj != null) {
                    w.write(obj.toString());
                    w.newLine();
                }
            }
        } catch (IOException e) {
            Timber.w(e);
        }
    }

    @Override
    public File getTempFile(String filePath, boolean original) throws IOException {
        requireName(filePath);
        // Hashing flattens every path into one directory: "a/b.json" maps to its MD5 plus "-1" for
        // the original copy, or "-0" otherwise.
        String name = StringCodec.md5(filePath);
        File file = new File(tempDirectory, name + (original ? "-1" : "-0"));
        if (!FileUtils.ensureDirectory(file.getParentFile())) {
            throw new IOException("Cannot create temp directory");
        }
        return file;
    }

    public void deleteDirectory(String name) throws IOException {
        requireName(name);
        // Appends '/' so the URL names a collection, then creates it with createDirectory.
        String path = name.charAt(name.length() - 1) != '/' ? name + '/' : name;
        String url = joinPath(baseUrl, path);
        client.createDirectory(url);
    }

    @Override
    public InputStream openStream(String filePath) throws IOException {
        requireName(filePath);
        String url = joinPath(baseUrl, filePath);
        if (client.exists(url)) {
            Timber.d("read file: %s", filePath);

            File temp = getTempFile(filePath, true);
            // Downloads the whole body in 4 KB chunks over the original local copy, so a later put
            // compares against this content.
            try (BufferedInputStream source = new BufferedInputStream(client.get(joinPath(baseUrl, filePath)))) {
                try (BufferedOutputStream sink = new BufferedOutputStream(new FileOutputStream(temp))) {
                    byte[] buf = new byte[4096];
                    for (int len; (len = source.read(buf)) != -1; ) {
                        sink.write(buf, 0, len);
                    }
                    sink.flush();
                }
            }

            // The caller gets a stream over the local file, not the network, and must close it.
            return new FileInputStream(temp);
        } else {
            throw new FileNotFoundException("File not found at " + filePath);
        }
    }

    public boolean exists(String filePath) throws IOException {
        requireName(filePath);
        String url = joinPath(baseUrl, filePath);
        return client.exists(url);
    }

    @Override
    public long fetchRemoteModified(String name) throws IOException {
        requireName(name);
        // Lists the path and matches the entry whose path equals name once listRemoteFiles strips
        // the base directory. No match returns 0 and leaves the index unchanged.
        List<RemoteFileInfo> list = listRemoteFiles(name);
        for (RemoteFileInfo sr : list) {
            if (name.equals(sr.getPath())) {
                getFileIndex(sr.getPath()).setRemoteModified(sr.getModified());
                return sr.getModified();
            }
        }
        return 0;
    }

    /**
     * Empty names are rejected with the same NullPointerException as null.
     */
    public final void requireName(String name) {
        if (name == null || name.isEmpty()) {
            throw new NullPointerException("text == null || text.isEmpty()");
        }
    }

    /**
     * A new path gets an index with zero times, so this never returns null.
     */
    public final SyncingFileIndex getFileIndex(String filePath) {
        SyncingFileIndex index = fileIndices.get(filePath);
        if (index == null) {
            fileIndices.put(filePath, index = new SyncingFileIndex(filePath));
        }
        return index;
    }

    public final File getTimestampFile() {
        File file = new File(tempDirectory);
        FileUtils.ensureDirectory(file);
        // The file sits in the parent of tempDirectory, which is created first if needed.
        return new File(file.getParentFile(), "timestamp.txt");
    }


    public final String joinPath(String baseUrl, String url) {
        if (url == null || url.isEmpty()) return baseUrl;
        return baseUrl + (url.charAt(0) == '/' ? url.substring(1) : url);
    }

    public List<RemoteFileInfo> listRemoteFiles(String dir) throws IOException {
        List<RemoteFileInfo> files = new ArrayList<>();
        String targetUrl = joinPath(baseUrl, dir);
        List<DavResource> resources = client.list(targetUrl);

        // http(s)://{host:port}/{...directory}/
        String baseDir;
        int hostEnds = baseUrl.indexOf('/', baseUrl.indexOf("://") + 3);
        if (hostEnds > 0) {
            baseDir = baseUrl.substring(hostEnds);
        } else {
            baseDir = null;
        }

        for (DavResource res : resources) {
            String rawPath = res.getPath();
            if (baseDir != null && rawPath.startsWith(baseDir)) {
                rawPath = rawPath.substring(baseDir.length());
            }
            Date cmDate = res.getCreation();
            Date lastModified = res.getModified();
            // A missing date falls back to the other one; if both are missing, both times become
            // 0.
            if (cmDate == null) {
                cmDate = lastModified;
            } else if (lastModified == null) {
                lastModified = cmDate;
            } else {
                // swap
                Date t = lastModified;
                lastModified = cmDate;
                cmDate = t;
            }
            RemoteFileInfo rfi = new RemoteFileInfo(rawPath,
                    cmDate == null ? 0 : cmDate.getTime(),
                    lastModified == null ? 0 : lastModified.getTime());
            files.add(rfi);
        }
        return files;
    }

    // makes sure every parent directory of the path exists remotely
    public final void ensureParentDirectories(String filePath) throws IOException {
        if (filePath == null || filePath.isEmpty() || filePath.indexOf('/') < 0) return;
        int slashIndex = filePath.indexOf('/');
        // slashIndex steps past each '/', so sub is every directory prefix ending in '/'. A path
        // whose first '/' is at index 0 skips the loop.
        while (slashIndex > 0 && slashIndex <= filePath.length()) {
            slashIndex++;
            String sub = filePath.substring(0, slashIndex);
            if (!exists(sub)) {
                deleteDirectory(sub);
            }
            slashIndex = filePath.indexOf('/', slashIndex);
        }
    }

    public final void loadTimestamps() {
        File file = getTimestampFile();
        if (!file.exists()) return;
        try (BufferedReader r = new BufferedReader(new FileReader(file))) {
            for (String l; (l = r.readLine()) != null; ) {
                // Blank lines and lines that fail to parse are skipped; a later line for the same
                // name replaces an earlier one.
                if (l.isEmpty()) continue;
                try {
                    JSONObject json = new JSONObject(l);
                    SyncingFileIndex index = SyncingFileIndex.fromJson(json);
                    this.fileIndices.put(index.getFileName(), index);
                } catch (JSONException e) {
                    Timber.w(e);
                }
            }
        } catch (IOException e) {
            Timber.w(e);
        }
    }
}
