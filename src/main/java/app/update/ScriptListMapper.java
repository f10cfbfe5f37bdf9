/*
 * Adapts the List returned by ScriptManager2.getAllMetas to the Iterable that flattenAsObservable
 * needs, through one shared stateless instance.
 */
package app.update;

import app.script.model.ScriptMeta;
import io.reactivex.rxjava3.functions.Function;

import java.util.List;

public final class ScriptListMapper implements Function<List<ScriptMeta>, Iterable<ScriptMeta>> {
    public static final ScriptListMapper instance = new ScriptListMapper();

    @Override public final Iterable<ScriptMeta> apply(List<ScriptMeta> list) {
        return ScriptUpdater.asIterable(list);
    }
}
