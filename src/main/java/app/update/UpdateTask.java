package app.update;

import io.reactivex.rxjava3.core.Observable;

// A automatically updater
public interface UpdateTask {
    /**
     * Returns a stream of results, one per updated item. An empty stream means nothing was due.
     */
    Observable<UpdateResult> run();
}
