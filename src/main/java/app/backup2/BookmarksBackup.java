/*
 * Backs up bookmarks by writing the recent entries from the history store to bookmarks.html in the
 * location. It restores them by parsing that file and saving every parsed entry back into the
 * store. Both directions resolve the same name, so a location that returns null for it turns this
 * handler off. I/O errors are logged and never thrown.
 */
package app.backup2;

import app.log.Logger2;
import app.model.HistoryItem;
import app.search.history.HistoryDao;
import app.settings2.ToolbarFlags;
import app.util.BookmarkHtmlUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BookmarksBackup implements BackupHandler {

	public final HistoryDao bookmarkStore;

	public BookmarksBackup(final HistoryDao bookmarkStore) {
		this.bookmarkStore = bookmarkStore;
	}

	@Override
	public List<BackupFile> backup(final BackupLocation storage) {
		final File file = storage.resolveFile("bookmarks.html");
		if (file == null) {
			return Collections.emptyList();
		}
		final List<HistoryItem> mBookmarks = bookmarkStore.listRecent();
		if (mBookmarks.isEmpty()) {
			return Collections.emptyList();
		}
		final List<BackupFile> backupFiles = new ArrayList<>();
		try {
			try (OutputStream out = new FileOutputStream(file)) {
				// The file is listed only if the writer reports a positive count; otherwise the
				// file already created by the stream stays on disk but is not returned.
				if (BookmarkHtmlUtils.writeBookmarks(out, mBookmarks) > 0) {
					backupFiles.add(new BackupFile(file));
				}
			}
		} catch (IOException e) {
			Logger2.log(e);
		}
		return backupFiles;
	}

	@Override
	public void restore(final BackupLocation storage) {
		final File file = storage.resolveFile("bookmarks.html");
		if (file == null || !file.isFile()) {
			return;
		}
		try {
			try (InputStream in = new FileInputStream(file)) {
				final List<HistoryItem> list = BookmarkHtmlUtils.readBookmarks(in);
				// A null or empty parse result leaves both the store and the toolbar flag
				// untouched.
				if (list != null && list.size() > 0) {
					bookmarkStore.saveAll(list);
					ToolbarFlags.getInstance().setFlag8(true);
				}
			}
		} catch (IOException e) {
			Logger2.log(e);
		}
	}

}
