/*
 * Maps a backup file name to a concrete file and reports whether writing is allowed.
 */
package app.backup2;

import java.io.File;

public interface BackupLocation {

	File resolveFile(String name);

	boolean isReadOnly();

}
