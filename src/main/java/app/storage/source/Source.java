/*
 * Contract for sources that list IconPack folders and delete an entry by name.
 */
package app.storage.source;

import java.util.List;

public interface Source {
    List<IconPack> listFolders();
    boolean delete(String filePath);
}
