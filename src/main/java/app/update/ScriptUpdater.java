/*
 * Re-downloads enabled user scripts that have a download URL and were last updated before a
 * cutoff. run() gates on the stored interval and last run time, loads all script metadata, and
 * turns each stale script into an updateScript() call on the io scheduler. Results are merged, and
 * the run time is stored once every update completes.
 */
package app.update;

import app.settings2.SettingsStore2;
import app.script.ScriptManager2;
import app.script.model.ScriptMeta;
import app.script.model.ScriptRecord;
import app.userscript.util.NetworkUtils;
import io.reactivex.rxjava3.core.Observable;
import java.util.List;
import timber.log.Timber;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

// A updater to automatically check for updating scripts
public class ScriptUpdater implements UpdateTask {
    public final ScriptManager2 scriptStore;
    public final SettingsStore2 preferences;

    public ScriptUpdater(SettingsStore2 preferences, ScriptManager2 scriptStore) {
        this.preferences = preferences;
        this.scriptStore = scriptStore;
    }

    @Override
    public Observable<UpdateResult> run() {
        long lastUpdated = preferences.getInterval("scripts");
        long lastChecked = preferences.getLastUpdateTime("scripts");
        long lastChecking = System.currentTimeMillis() - lastUpdated;

        // This is the same gate as for filter subscriptions. With a 2 h interval (7200000 ms) and
        // now at 10000000, lastChecking is 2800000, so a last run at 3000000 returns an empty
        // stream.
        if (lastUpdated >= 3600000L && lastChecked < lastChecking) {
            return Single
                    .fromCallable(scriptStore::getAllMetas)
                    .flattenAsObservable(ScriptListMapper.instance)
                    .filter(
                            meta ->
                                    meta.isEnabled()
                                            && meta.getDownloadUrl() != null
                                            && !meta.getDownloadUrl().isEmpty()
                                            && meta.getLastUpdatedAt() < lastChecking)
                    .flatMap(meta -> updateScript(meta))
                    .doOnComplete(
                            () -> {
                                stampUpdate();
                            });
        } else {
            return Observable.empty();
        }
    }

    public final Observable<UpdateResult> updateScript(ScriptMeta meta) {
        Timber.d("Updating script: %s", meta.getName());
        return Observable.fromCallable(
                        () -> {
                            int scriptId = meta.getId();
                            String downloadUrl = meta.getDownloadUrl();
                            String result = NetworkUtils.fetchText(downloadUrl);

                            ScriptRecord script = ScriptRecord.create(result, downloadUrl);
                            // The fetched text replaces the script stored under the same id. A
                            // null parse or a false save yields an error result rather than a
                            // stream error, while an exception thrown by the fetch ends the whole
                            // run.
                            if (script != null && scriptStore.saveScript(scriptId, script)) {
                                scriptStore.isNameTaken(script.getName());
                                return UpdateResult.success("Update " + meta.getName() + " done");
                            }

                            return UpdateResult.error("Unknown error, script: " + meta.getName());
                        })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Runs only from doOnComplete, so a run that ends in error keeps the old time and is retried
     * on the next run() call.
     */
    private void stampUpdate() {
        preferences.setLastUpdateTime("scripts", System.currentTimeMillis());
    }

    public static Iterable asIterable(List list) {
        return list;
    }
}
