/*
 * Passes delete and listFolders straight to the Source given at construction, adding no behaviour
 * of its own.
 */
package app.storage.source;

import java.util.List;

public class IconPackStore implements Source{
    public final Source source;

    public IconPackStore(Source src){
        this.source = src;
    }

    @Override public boolean delete(String nameFile) { return source.delete(nameFile); }
    @Override public List<IconPack> listFolders() { return source.listFolders(); }

}
