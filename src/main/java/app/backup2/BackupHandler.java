/*
 * Contract for writing one data set into a backup location and reading it back.
 */
package app.backup2;

import java.util.List;

public interface BackupHandler {

	List<BackupFile> backup(BackupLocation storage);

	void restore(BackupLocation storage);

}
