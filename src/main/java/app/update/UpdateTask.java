package app.update;

import f.a.a.b.k_2;

// A automatically updater
public interface UpdateTask {
    /**
     * Returns a stream of results, one per updated item. An empty stream means nothing was due.
     */
    k_2<UpdateResult> run();
}
