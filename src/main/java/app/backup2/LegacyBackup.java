/*
 * Writes one UTF-8 file holding a single JSON object built from the string-to-string export map
 * that BackupModules assembles from the settings, stores and managers passed in. Restore is empty,
 * so this handler only ever writes.
 */
package app.backup2;

import app.backup.module.BackupModules;
import app.cache.memory.ConfigStore;
import app.constants.AppConstants;
import app.filter.FilterEngine;
import app.log.Logger2;
import app.script.ScriptManager2;
import app.search.history.HistoryDao;
import app.settings2.SettingsStore2;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LegacyBackup implements BackupHandler {

	public final SettingsStore2 settings;
	public final HistoryDao bookmarkStore;
	public final ConfigStore dataSource;
	public final FilterEngine favoriteItems;
	public final ScriptManager2 clock;
	/**
	 * Passed straight to buildExportMap; what it selects is decided there.
	 */
	public final boolean includeAll;

	public LegacyBackup(final SettingsStore2 settings, final HistoryDao bookmarkStore,
						final ConfigStore dataSource, final FilterEngine favoriteItems,
						final ScriptManager2 clock, final boolean includeAll) {
		this.settings = settings;
		this.bookmarkStore = bookmarkStore;
		this.dataSource = dataSource;
		this.favoriteItems = favoriteItems;
		this.clock = clock;
		this.includeAll = includeAll;
	}

	@Override
	public List<BackupFile> backup(final BackupLocation storage) {
		final File file = storage.resolveFile("data-for-older-versions.txt");
		if (file == null) {
			return Collections.emptyList();
		}
		final List<BackupFile> backupFiles = new ArrayList<>();
		try {
			// The file is opened before the map is built, so a failure while building the map
			// leaves an empty file behind that is not listed in the result.
			try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), AppConstants.UTF8))) {
				final Map<String, String> map = BackupModules.buildExportMap(settings,
						bookmarkStore, dataSource, favoriteItems, clock, includeAll);
				final JSONObject json = new JSONObject(map);
				writer.write(json.toString());
				writer.flush();
				backupFiles.add(new BackupFile(file));
			}
		} catch (Exception e) {
			Logger2.log(e);
		}
		return backupFiles;
	}

	@Override
	public void restore(final BackupLocation storage) {
	}

}
