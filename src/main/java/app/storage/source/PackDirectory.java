/*
 * Lists and deletes the subfolders of one base folder path. listFolders returns one IconPack per
 * direct subdirectory, newest lastModified first. delete resolves a name under the folder and
 * removes that entry with all its contents, depth first. A null or empty folder path yields an
 * empty list and makes every delete return false.
 */
package app.storage.source;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PackDirectory implements Source {

    public final String folder;

    public PackDirectory(String folder) {
        this.folder = folder;
    }


    @Override
    public boolean delete(String nameFile) {
        return deleteByName(nameFile);
    }
    @Override
    public List<IconPack> listFolders() {
        return scanFolders();
    }


    /**
     * Delete file or folder
     */
    public final boolean deleteRecursive(File file) {
        // A null or already missing file counts as deleted, so deleting the same name twice still
        // returns true.
        if (file == null) return true;
        if (!file.exists()) return true;

        if (file.isDirectory()) {
            String[] children = file.list();
            if (children != null && children.length > 0) {
                for (String name : children) {
                    // Children go first because File.delete fails on a non-empty directory. The
                    // first failure stops the walk and returns false, leaving the remaining
                    // entries in place.
                    if (!deleteRecursive(new File(file, name))) return false;
                }
            }
        }
        return file.delete();
    }

    /**
     * Delete folder by its name under {@link #folder}.
     */
    public final boolean deleteByName(String name) {
        String path = resolvePath(name);
        if (path == null) return false;

        File packDir = new File(path);
        return deleteRecursive(packDir);
    }

    /** Resolve absolute file path inside {@link #folder}. */
    public final String resolvePath(String name) {
        // Any null or empty part yields null, which deleteByName turns into false.
        if (folder == null || folder.isEmpty() || name == null || name.isEmpty()) return null;
        return new File(folder, name).getAbsolutePath();
    }

    /** List the folders under {@link #folder}. */
    public final List<IconPack> scanFolders() {
        List<IconPack> list = new ArrayList<>();
        if (folder == null || folder.isEmpty()) return list;

        File dir = new File(folder);
        if (!dir.exists()) return list;

        File[] files = dir.listFiles();
        if (files == null || files.length == 0) return list;

        // collect directories
        for (File f : files) {
            if (!f.isDirectory()) continue;
            // The folder name is passed as both the first and the second IconPack value.
            list.add(new IconPack(f.getName(), f.getName(), f.lastModified()));
        }

        // sort by lastModified DESC (newest first)
        Collections.sort(list, (a, b) -> {
            // Compares the longs explicitly instead of subtracting them, which could overflow.
            // Equal times keep their listing order because Collections.sort is stable.
            if (a.getLastModified() == b.getLastModified()) return 0;
            return a.getLastModified() > b.getLastModified() ? -1 : 1;
        });

        return list;
    }
}
