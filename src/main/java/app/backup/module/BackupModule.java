/*
 * Contract for one backup section: export to a string, import from one, under a key.
 */
package app.backup.module;

public interface BackupModule {

    String exportData();

    boolean importData(String data);

    String getKey();

}
