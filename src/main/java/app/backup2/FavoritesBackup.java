/*
 * Serializes every entry of the history store to favorites.txt as one JSON object per line with
 * title, url and order. On restore it rebuilds entries from those lines and replaces the store's
 * contents with them. Backup lists the file only after all lines are written and flushed. Any I/O
 * or JSON error is logged and yields an empty list.
 */
package app.backup2;

import app.log.Logger2;
import app.model.HistoryItem;
import app.search.history.HistoryDao;
import app.settings2.ToolbarFlags;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoritesBackup implements BackupHandler {

	public final HistoryDao bookmarkStore;

	public FavoritesBackup(final HistoryDao bookmarkStore) {
		this.bookmarkStore = bookmarkStore;
	}

	@Override
	public List<BackupFile> backup(final BackupLocation storage) {
		final File file = storage.resolveFile("favorites.txt");
		if (file == null) {
			return Collections.emptyList();
		}
		final List<HistoryItem> mBookmarks = bookmarkStore.listAll();
		// An empty store creates no file at all, rather than an empty one.
		if (mBookmarks.isEmpty()) {
			return Collections.emptyList();
		}
		final List<BackupFile> backupFiles = new ArrayList<>();
		try {
			try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
				for (HistoryItem item : mBookmarks) {
					final JSONObject obj = new JSONObject();
					obj.put("title", item.getTitle());
					obj.put("url", item.getUrl());
					obj.put("order", item.getOrder());
					writer.write(obj.toString());
					writer.newLine();
				}
				writer.flush();
				backupFiles.add(new BackupFile(file));
			}
		} catch (IOException | JSONException e) {
			Logger2.log(e);
		}
		return backupFiles;
	}

	@Override
	public void restore(final BackupLocation storage) {
		final File file = storage.resolveFile("favorites.txt");
		if (file == null || !file.isFile()) {
			return;
		}
		final List<HistoryItem> list = new ArrayList<>();
		try {
			try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
				String line;
				while ((line = reader.readLine()) != null) {
					// an empty line aborts the restore without saving anything
					if (line.isEmpty()) {
						return;
					}
					// A line that is not valid JSON, or lacks title, url or an integer order,
					// throws JSONException, which ends the whole restore before replaceAll runs.
					final JSONObject object = new JSONObject(line);
					final HistoryItem item = new HistoryItem();
					item.setTitle(object.getString("title"));
					item.setUrl(object.getString("url"));
					item.setOrder(object.getInt("order"));
					// Entries with a missing or empty url are dropped instead of saved.
					if (item.getUrl() != null && !item.getUrl().isEmpty()) {
						list.add(item);
					}
				}
				if (list.size() > 0) {
					bookmarkStore.replaceAll(list);
				}
				// The flag is set even when no valid lines were found, but not when the loop
				// returned on an empty line or an exception was thrown.
				ToolbarFlags.getInstance().setFlag1(true);
			}
		} catch (IOException | JSONException e) {
			Logger2.log(e);
		}
	}

}
