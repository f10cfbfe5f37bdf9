/*
 * A ContentProvider that install() registers under MediaStore.AUTHORITY, so the app's media store
 * calls reach it in tests. insert only records an id, a file path under root and a MIME type. The
 * caller writes the bytes through openFile with that id. query lists recorded files as a
 * MatrixCursor, matched by id or by folder prefix. delete and getType look an id up in the same
 * maps, and update changes nothing. The maps are public so a test can inspect what the app stored.
 */
package mark.via;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;
import java.util.TreeMap;

/**
 * The device's media store, which Robolectric lacks: files inserted into the Downloads collection
 * live under the app's cache folder and can be queried, opened, and deleted.
 */
public class MediaStoreStandIn extends ContentProvider {
    /**
     * Keyed by id. A TreeMap returns query rows in ascending id order.
     */
    public final Map<Long, File> files = new TreeMap<>();
    public final Map<Long, String> types = new TreeMap<>();
    /**
     * Not created here; insert's mkdirs creates it together with the relative folder.
     */
    public final File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "media");

    public static MediaStoreStandIn install() {
        // Creates and registers the provider and returns the instance, so tests can read files and
        // types.
        return Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The values must hold a RELATIVE_PATH. With null, new File(root, null) throws
        // NullPointerException.
        File folder = new File(root, values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        folder.mkdirs();
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        File file = new File(folder, name);
        // Only files already on disk cause a new name, so an inserted but unwritten name can be
        // reused. The number goes before the extension: "clip.mp4" becomes "clip (1).mp4", then
        // "clip (2).mp4"; "notes" becomes "notes (1)".
        for (int i = 1; file.exists(); i++) {
            file = new File(folder, name.replaceFirst("(\\.[^.]*)?$", " (" + i + ")$1"));
        }
        // Ids start at 1 and follow the count of recorded entries.
        long id = files.size() + 1;
        files.put(id, file);
        types.put(id, values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        // The URI is always built on the external Downloads collection, whatever URI the caller
        // passed.
        return ContentUris.withAppendedId(MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL), id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Map.Entry<Long, File> row : files.entrySet()) {
            File file = row.getValue();
            // The parent folder relative to root, with a trailing slash, for example "Download/".
            String relative = root.toURI().relativize(file.getParentFile().toURI()).getPath();
            // A URI ending in an id matches only that row. Otherwise selectionArgs[0] with every %
            // removed is a prefix, so "Download/%" matches "Download/…". With no args, every row
            // matches.
            boolean matches = uriId(uri) >= 0 ? uriId(uri) == row.getKey()
                    : selectionArgs == null || relative.startsWith(selectionArgs[0].replace("%", ""));
            // Entries whose file was never written, or is gone from disk, are left out.
            if (!matches || !file.exists()) {
                continue;
            }
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case MediaStore.MediaColumns._ID:
                        values[i] = row.getKey();
                        break;
                    case MediaStore.MediaColumns.DISPLAY_NAME:
                        values[i] = file.getName();
                        break;
                    case MediaStore.MediaColumns.SIZE:
                        values[i] = file.length();
                        break;
                    case MediaStore.MediaColumns.MIME_TYPE:
                        values[i] = types.get(row.getKey());
                        break;
                    case MediaStore.MediaColumns.DATE_ADDED:
                        // lastModified is in milliseconds; the column is in seconds.
                        values[i] = file.lastModified() / 1000;
                        break;
                    default:
                        values[i] = null;
                }
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    public static long uriId(Uri uri) {
        try {
            // parseId throws for a URI whose last segment is not a number. The -1 then matches no
            // key, because ids start at 1.
            return ContentUris.parseId(uri);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = files.get(uriId(uri));
        if (file == null) {
            throw new FileNotFoundException(uri.toString());
        }
        // MODE_CREATE is added so a write open creates the file that insert only named.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode) | ParcelFileDescriptor.MODE_CREATE);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The record is removed even if the file cannot be deleted; 1 is returned only when both
        // succeed.
        File file = files.remove(uriId(uri));
        return file != null && file.delete() ? 1 : 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return types.get(uriId(uri));
    }
}
