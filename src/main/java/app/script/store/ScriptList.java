package app.script.store;

import app.script.model.ScriptContent;
import app.script.model.ScriptPattern;

import java.util.List;

/**
 * In-memory list of compiled script patterns, keyed by numeric ID and looked up by script ID
 * string. The methods keep at most one entry per ID as long as entries go through put.
 */
public interface ScriptList {
    /**
     * Removes the script with the specified ID from the list.
     *
     * @param aId The unique identifier of the script to remove.
     * @return The removed {@link ScriptPattern}, or {@code null} if not found.
     */
    ScriptPattern removeById(int aId);

    /**
     * Returns the list of all stored scripts.
     *
     * @return The list of {@link ScriptPattern} instances.
     */
    List<ScriptPattern> getAll();

    /**
     * Retrieves the script with the specified ID.
     *
     * @param aId The unique identifier of the script.
     * @return The corresponding {@link ScriptPattern}, or {@code null} if not found.
     */
    ScriptPattern getById(int aId);

    /**
     * Adds or replaces a script in the list based on the provided content.
     * <p>
     * This method converts the given {@link ScriptContent} into a {@link ScriptPattern}.
     * If a corresponding pattern can be created from the content, it is added to the list; otherwise,
     * the script with the same ID (if any) is removed from the list.
     * <p>
     * If a pattern with the same ID already exists in the list, it will be replaced.
     *
     * @param aContent The script content to add or update.
     * @return The created or updated {@link ScriptPattern}, or {@code null} if creation failed.
     */
    ScriptPattern put(ScriptContent aContent);

    /**
     * Retrieves a script by its name.
     * <p>
     * This method performs a case-sensitive comparison between the provided name
     * and the script ID of each stored script pattern.
     *
     * @param aName the name of the script to search for; {@code null} or empty finds nothing
     * @return the matching {@link ScriptPattern}, or {@code null} if not found
     */
    ScriptPattern getByName(String aName);

    /**
     * Replaces the current scripts with the provided list.
     * All previously stored scripts will be cleared and replaced by
     * the {@link ScriptPattern} instances created from the given contents.
     *
     * @param aScripts the new list of scripts to set
     */
    void replaceAll(List<ScriptContent> aScripts);
}
