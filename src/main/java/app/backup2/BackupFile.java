/*
 * Pairs a file with the name it is reported under; the one-argument constructor takes that name
 * from the file itself.
 */
package app.backup2;

import java.io.File;

public class BackupFile {

	public File file;
	public String name;

	public BackupFile(final File file) {
		this.file = file;
		this.name = file.getName();
	}

	public BackupFile(final File file, final String name) {
		this.file = file;
		this.name = name;
	}

	public File getFile() {
		return file;
	}

	public String getName() {
		return name;
	}

}
