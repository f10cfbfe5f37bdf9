package app.backup2;

import java.io.File;

/** A {@link BackupLocation} rooted at an arbitrary directory on disk. */
public class DirectoryLocation implements BackupLocation {

	/**
	 * Always reports itself writable, and resolveFile never returns null, so handlers always
	 * attempt to write here.
	 */
	public final File directory;

	public DirectoryLocation(final File directory) {
		this.directory = directory;
	}

	@Override
	public File resolveFile(final String name) {
		return new File(directory, name);
	}

	@Override
	public boolean isReadOnly() {
		return false;
	}

}
