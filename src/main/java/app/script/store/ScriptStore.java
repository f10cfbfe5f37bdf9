/*
 * Keeps an in-memory, ordered list of ScriptPattern objects, each built from a ScriptContent by
 * ScriptPattern.fromContent. Every lookup is a linear scan through indexOfId or indexOfName, and
 * removeById, getById, put and getByName all build on these. put replaces an entry with the same
 * ID in place or appends a new one, while replaceAll clears the list and rebuilds it without
 * checking IDs.
 */
package app.script.store;

import app.script.model.ScriptContent;
import app.script.model.ScriptPattern;

import java.util.ArrayList;
import java.util.List;

public class ScriptStore implements ScriptList {
    /**
     * getAll returns this list as is, so changes made through either one reach this store.
     */
    public final List<ScriptPattern> scripts;

    public ScriptStore() {
        this.scripts = new ArrayList<>();
    }

    /** {@inheritDoc} */
    @Override
    public ScriptPattern removeById(int aId) {
        int idx = indexOfId(aId);
        if (idx < 0)
            return null;
        return scripts.remove(idx);
    }

    /** {@inheritDoc} */
    @Override
    public List<ScriptPattern> getAll() {
        return scripts;
    }

    /** {@inheritDoc} */
    @Override
    public ScriptPattern getById(int aId) {
        int idx = indexOfId(aId);
        if (idx < 0)
            return null;

        return scripts.get(idx);
    }

    /** {@inheritDoc} */
    @Override
    public ScriptPattern put(ScriptContent aContent) {
        ScriptPattern sp = ScriptPattern.fromContent(aContent);
        int id = aContent.getId();
        if (sp == null) {
            removeById(id);
            return null;
        }

        // Example: putting ID 7 into IDs [3,7,9] replaces it in place and keeps that order, while
        // putting ID 5 appends it, giving [3,7,9,5].
        int idx = indexOfId(id);
        if (idx >= 0)
            scripts.set(idx, sp);
        else
            scripts.add(sp);

        return sp;
    }

    /** {@inheritDoc} */
    @Override
    public ScriptPattern getByName(String aName) {
        int idx = indexOfName(aName);
        if (idx < 0)
            return null;

        return scripts.get(idx);
    }

    /** {@inheritDoc} */
    @Override
    public void replaceAll(List<ScriptContent> aScripts) {
        scripts.clear();
        for (ScriptContent c : aScripts) {
            ScriptPattern sp = ScriptPattern.fromContent(c);
            // Null entries in the input list are skipped.
            if (sp == null)
                continue;

            scripts.add(sp);
        }
    }

    public final int indexOfId(int aId) {
        int size = scripts.size();
        for (int i = 0; i < size; ++i) {
            if (scripts.get(i).getId() == aId)
                return i;
        }

        return -1;
    }

    /**
     * Matches getScriptId exactly and case-sensitively; a null or empty name returns -1 before the
     * scan.
     */
    public final int indexOfName(String aName) {
        if (aName == null || aName.isEmpty())
            return -1;

        int size = scripts.size();
        for (int i = 0; i < size; ++i) {
            if (aName.equals(scripts.get(i).getScriptId()))
                return i;
        }

        return -1;
    }
}
