/*
 * Finds MHT and PDF pages on the device and deletes them by URI. The constructor chooses the
 * roots: from Android Q on, only the directory from FileUtils.getOfflineDir; below Q, the public
 * Downloads folder as well. listAll sends each root either to a file-system scan, when it starts
 * with the path separator, or to a MediaStore query on RELATIVE_PATH; it then merges the results
 * and sorts them newest first. Both scanners pass every candidate through toEntry, which returns
 * null for anything that is neither MHT nor PDF.
 */
package app.download.scan;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import app.log.Logger2;
import app.model.OfflinePage;

import app.util.FileUtils;
import app.util.UriFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class FileScanner implements DownloadSource {
    public static final String OFFLINE_DIR =
            Environment.DIRECTORY_DOWNLOADS
                    + File.separatorChar
                    + "mark.via.gp"
                    + File.separatorChar + "offline";

    public final Context context;
    public final String[] roots;

    public FileScanner(final Context context) {
        super();
        // application context, so no Activity is held
        this.context = context.getApplicationContext();
        final int sdk = Build.VERSION.SDK_INT;
        // The array holds one slot from Q on and two below it. listAll reads every slot with
        // charAt(0), so each slot must be non-null and non-empty.
        this.roots = sdk >= Build.VERSION_CODES.Q ? new String[1] : new String[2];
        this.roots[0] = FileUtils.getOfflineDir(context);
        if (sdk < Build.VERSION_CODES.Q) { // Q 以下也扫描公共下载目录
            // This is an absolute path, so listAll routes it to scanFolder.
            this.roots[1] = FileUtils.joinPath(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), null);
        }
    }

    @Override
    public boolean delete(final OfflinePage e) {
        final Uri uri;
        // A null page, or a page without a URI, counts as a failed delete, so DownloadList keeps
        // its cached entry.
        if (e != null && (uri = e.getUri()) != null) {
            return UriFileUtils.delete2(this.context, uri);
        }
        return false;
    }

    @Override
    public List<OfflinePage> listAll() {
        final List<OfflinePage> docs = new ArrayList<>();
        for (final String root : this.roots) {
            // A leading separator marks an absolute directory read with File; any other root is
            // used as a MediaStore relative-path prefix.
            final List<OfflinePage> list = root.charAt(0) == File.separatorChar ? /* folder */
                    scanFolder(root) : /* MediaStore */
                    scanMediaStore(root);
            docs.addAll(list);
        }
        // Each MediaStore query is ordered on its own, so the merged results from all roots are
        // sorted again here, newest first.
        Collections.sort(docs, (lhs, rhs) -> {
            if (lhs.getTimestamp() == rhs.getTimestamp()) {
                return 0;
            } else if (lhs.getTimestamp() > rhs.getTimestamp()) {
                return -1;
            } else {
                return 1;
            }
        });
        return docs;
    }

    public final OfflinePage toEntry(final Uri uri, final String name_, final String type_,
                                     final long lastModified, final long size_) {
        if (uri == null)
            return null;
        String name = name_;
        // Name fallback order: the name passed in, then the display name looked up from the URI,
        // then "Untitled".
        if (name == null || name.isEmpty()) {
            name = UriFileUtils.getDisplayName(this.context, uri);
        }
        if (name == null || name.isEmpty()) {
            name = "Untitled";
        }
        String suffix = null;
        // si is the index of the last dot, and the suffix is the lowercased text after it; for
        // example, "Page.MHT" gives "mht".
        final int si = name.lastIndexOf('.');
        if (si >= 0) {
            suffix = name.substring(si + 1).toLowerCase(Locale.ROOT);
        }
        boolean isMHT;
        defaultSwitch:
        {
            // MHT is chosen if either the MIME type or the suffix says so; otherwise PDF is chosen
            // in the same way; anything else returns null and is skipped. For example, type null
            // with name "a.pdf" gives PDF.
            if ((!"multipart/related".equals(type_) && !"mht".equals(
                    suffix))) {
                if ((!"application/pdf".equals(type_)
                        && !"pdf".equals(suffix))) {
                    return null;
                }
                isMHT = false;
                break defaultSwitch;
            }
            isMHT = true;
        }

        final OfflinePage de = new OfflinePage(uri);
        // The extension is stripped only when the dot is not the first character: ".pdf" keeps its
        // whole name, and "a.b.pdf" becomes "a.b".
        de.setName(si > 0 ? name.substring(0, si) : name);
        // The MIME type is set to one of the two fixed values, whatever type the caller passed in.
        de.setMimeType(isMHT ? "multipart/related" : "application/pdf");
        de.setSize(size_);
        de.setLastModified(lastModified);

        return de;
    }


    public final List<OfflinePage> scanMediaStore(final String folder) {
        // MediaStore.Downloads exists only from Q on, so older devices get an empty list.
        if (this.context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return new ArrayList<>();
        }
        final List<OfflinePage> docs = new ArrayList<>();
        final Uri contentUri = MediaStore.Downloads.getContentUri(
                MediaStore.VOLUME_EXTERNAL);
        final String[] PROJECTIONS =
                new String[]{
                        MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME,
                        MediaStore.MediaColumns.DATE_ADDED,
                        MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.SIZE};
        final String WHERE_DELETE = MediaStore.MediaColumns.RELATIVE_PATH + " like ?";
        // Prefix match on RELATIVE_PATH, so files in subfolders below the root are included as
        // well.
        final String[] WHERE_DELETE_PARAM = new String[]{folder + "%"};
        final String ORDER_BY = MediaStore.MediaColumns.DATE_ADDED + " DESC";
        try {
            try (final
                 Cursor cursor = this.context.getApplicationContext()
                         .getContentResolver()
                         .query(contentUri, PROJECTIONS, WHERE_DELETE, WHERE_DELETE_PARAM,
                                 ORDER_BY)) {
                if (cursor == null) {
                    return docs;
                }
                final int idIndex = cursor
                        .getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
                final int nameIndex =
                        cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
                final int dateIndex =
                        cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED);
                final int typeIndex =
                        cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE);
                final int sizeIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE);
                while (cursor.moveToNext()) {
                    final long id = cursor.getLong(idIndex);
                    final String nameString = cursor.getString(nameIndex);
                    // DATE_ADDED is stored in seconds. Multiplying by 1000 gives milliseconds, the
                    // same unit scanFolder gets from File.lastModified; for example, 1000 s
                    // becomes 1000000 ms.
                    final long modified = cursor.getLong(dateIndex) * 1000;
                    final String type = cursor.getString(typeIndex);
                    final long size = cursor.getLong(sizeIndex);

                    // This content URI, built from the collection URI and the row's _ID, is what
                    // delete later hands to UriFileUtils.delete2.
                    final Uri document = ContentUris.withAppendedId(contentUri, id);
                    final OfflinePage de = toEntry(document, nameString, type, modified, size);
                    if (de != null)
                        docs.add(de);
                }
            }
        } catch (final Exception e) {
            // Any failure is logged, and the rows collected before it are still returned.
            Logger2.error(e);
        }
        return docs;
    }

    public final List<OfflinePage> scanFolder(final String folder) {
        final List<OfflinePage> docs = new ArrayList<>();
        if (folder == null || folder.isEmpty() || folder.charAt(0) != File.separatorChar) {
            return docs;
        }
        final File dir = new File(folder);
        if (!dir.canRead()) {
            return docs;
        }
        if (!dir.exists() || dir.isFile()) {
            return docs;
        }
        final File[] files = dir.listFiles();
        // listFiles returns null on an I/O error, so that case and an empty folder both yield an
        // empty list.
        if (files == null || files.length == 0) {
            return docs;
        }
        // Inside a folder whose path contains the offline-directory segment, both MHT and PDF are
        // kept; any other folder keeps only PDFs.
        final boolean onlyPDF = !folder.contains("mark.via.gp");
        for (final File f : files) {
            // Pages found here carry file URIs, while MediaStore pages carry content URIs; delete
            // passes both kinds to the same helper.
            final Uri document = Uri.fromFile(f);
            final OfflinePage de = toEntry(document, f.getName(), null, f.lastModified(), f.length());
            if (de != null && (!onlyPDF || "application/pdf".equals(de.getMimeType()))) {
                docs.add(de);
            }
        }
        return docs;
    }
}
