/*
 * Collects search suggestions for a query from a history source, a local source and a remote
 * source, each gated by bits in sourceFlags. suggest emits two lists on an IO thread: first the
 * local results (history, then local), then the remote results. Remote results are cached per
 * trimmed query in a lazily created map. Every read and write of that map holds the instance lock,
 * and the map is dropped whenever the flags or the remote source change.
 */
package app.search.suggest;

import app.model.HistoryItem;
import suggest.local.LocalSuggestions;
import suggest.merge.MergedSuggestions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.rxjava3.core.Observable;

import timber.log.Timber;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class SuggestionManager {
    public final SuggestionSource localSource;
    public SuggestionSource remoteSource;
    public final SuggestionSource historySource;
    public int sourceFlags;
    /**
     * Remote results keyed by trimmed query; null until the first put, and set back to null on any
     * flag or remote source change.
     */
    public Map<String, List<SearchSuggestion>> resultCache;

    public SuggestionManager(SuggestionSource localSource, SuggestionSource remoteSource, SuggestionSource historySource,
                             int sourceFlags) {
        this.localSource = localSource;
        this.remoteSource = remoteSource;
        this.historySource = historySource;
        this.resultCache = null;
        // Because sourceFlags starts at 0, a constructor argument of 0 makes setSourceFlags return
        // early, so the mask is not passed to a MergedSuggestions local source.
        setSourceFlags(sourceFlags);
    }

    /**
     * Both loads run as separate sources merged together, then moved onto the scheduler from
     * Schedulers.b().
     */
    public Observable<List<SearchSuggestion>> suggest(final String query) {
        // fromCallable runs each load when it is subscribed, and merge subscribes to them in turn
        // on the same IO thread, so the local list arrives before the remote one.
        return Observable.merge(
                Observable.fromCallable(() -> loadLocal(query)),
                Observable.fromCallable(() -> loadRemote(query)))
                .subscribeOn(Schedulers.io());
    }
    private List<SearchSuggestion> loadLocal(String query) {
        return queryLocal(query);
    }

    private List<SearchSuggestion> loadRemote(String query) {
        return queryRemote(query);
    }

    public final synchronized void putCache(String query, final List<SearchSuggestion> result) {
        if (query == null) {
            return;
        }
        if (result == null) {
            return;
        }
        if (resultCache == null) {
            resultCache = new HashMap<>();
        }
        resultCache.put(query, result);
    }


    public final List<SearchSuggestion> queryLocal(String query) {
        // A null or blank query yields an empty list, never null; otherwise the list takes up to
        // five history items and then up to five local items.
        List<SearchSuggestion> suggestions = new ArrayList<>();
        if (query != null) {
            query = query.trim();
            if (!query.isEmpty()) {
                // flag 4 enables the history source
                if (historySource != null && (this.sourceFlags & 4) == 4) {
                    final List<SearchSuggestion> loadedForLimit = historySource.query(query, 5);
                    if (loadedForLimit != null) {
                        suggestions.addAll(loadedForLimit);
                    }
                }
                if (localSource != null) {
                    final List<SearchSuggestion> loadedForLimit = localSource.query(query, 5);
                    if (loadedForLimit != null) {
                        suggestions.addAll(loadedForLimit);
                    }
                }
                Timber.d("load local suggestions, query: %s, suggestions: %s", query, suggestions);
            }
        }
        return suggestions;
    }

    public final List<SearchSuggestion> queryRemote(String query) {
        List<SearchSuggestion> suggestions = new ArrayList<>();
        if (query != null) {
            query = query.trim();
            // flag 16 enables remote suggestions
            if (!query.isEmpty() && (this.sourceFlags & 16) != 0) {
                List<SearchSuggestion> loadedForLimit = null;
                // Only the cache read holds the lock; the remote query below runs outside it, so a
                // slow fetch does not block putCache or the setters.
                synchronized (this) {
                    if (resultCache != null) {
                        loadedForLimit = resultCache.get(query);
                    }
                }
                if (remoteSource != null && loadedForLimit == null) {
                    loadedForLimit = remoteSource.query(query, 5);
                    if (loadedForLimit != null) {
                        // An empty list is cached too, so a query with no remote results is not
                        // fetched again until the cache is reset.
                        putCache(query, loadedForLimit);
                    }
                }
                if (loadedForLimit != null) {
                    suggestions.addAll(loadedForLimit);
                }
                Timber.d("load remote suggestions, query: %s, suggestions: %s", query, suggestions);
            }
        }
        return suggestions;
    }

    public synchronized void setSourceFlags(int sourcesMask) {
        // Unchanged flags keep the cache; a change clears it and pushes the mask to a
        // MergedSuggestions local source.
        if (this.sourceFlags == sourcesMask) {
            return;
        }
        this.sourceFlags = sourcesMask;

        if (this.localSource instanceof MergedSuggestions) {
            ((MergedSuggestions)this.localSource).setSourceMask(sourcesMask);
        }

        if (resultCache != null) {
            resultCache.clear();
            resultCache = null;
        }
    }

    public synchronized void setRemoteSource(final SuggestionSource remoteSource) {
        this.remoteSource = remoteSource;

        if (resultCache != null) {
            resultCache.clear();
            resultCache = null;
        }
    }

    /**
     * Only a LocalSuggestions history source receives the entries; any other source type ignores
     * the call.
     */
    public void setHistoryEntries(final List<HistoryItem> historyItems) {
        if (this.historySource instanceof LocalSuggestions) {
            ((LocalSuggestions)this.historySource).setEntries(historyItems);
        }
    }
}
