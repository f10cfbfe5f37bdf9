package app.update;

import app.script.model.ScriptMeta;
import f.a.a.e.f_2;

import java.util.List;

/**
 * Shared stateless mapper that turns the script list into an Iterable, letting the stream emit one
 * script at a time.
 */
public final class ScriptListMapper implements f_2<List<ScriptMeta>, Iterable<ScriptMeta>> {
    public static final ScriptListMapper instance = new ScriptListMapper();

    @Override public final Iterable<ScriptMeta> a(List<ScriptMeta> list) {
        return ScriptUpdater.asIterable(list);
    }
}
