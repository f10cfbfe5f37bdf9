package app.script;

import app.script.model.ScriptContent;
import app.script.model.ScriptMeta;
import app.script.model.ScriptRecord;

import java.util.List;
import java.util.Set;

/**
 * Backend interface for script storage and retrieval.
 * 
 * Defines persistence operations for scripts, including metadata management,
 * content storage, configuration values, and activation controls.
 * 
 */
public interface ScriptBackend {
    
    /** 
     * Retrieves description for named component 
     */
    String getDescription(String name);
    
    /** 
     * Validates named entity 
     */
    boolean isValid(String name);
    
    /** 
     * Retrieves metadata for the specified script ID from the backend.
     * @param aId The ID of the script metadata to retrieve.
     * @return The {@link ScriptMeta} object corresponding to the given ID.
     */
    ScriptMeta getMeta(int aId);

    /**
     * Stores a key-value configuration pair for a script.
     *
     * @param aKey the configuration key to store.
     * @param aValue the value to associate with the key.
     * @return the result of the operation.
     */
    boolean setValueIfAbsent(String aKey, String aValue);

    /**
     * Updates the activation status of a script by its ID.
     *
     * @param aScriptId The unique identifier of the script to update.
     * @param aEnabled Set to true to enable the script, false to disable it.
     * @return true if the operation was successful, false otherwise.
     */
    boolean setEnabled(int aScriptId, boolean aEnabled);

    /**
     * Stores or updates a script record in the backend storage.
     *
     * @param aId The ID of the script.
     * @param aS The script record to be saved.
     * @return true if the save operation was successful; false otherwise.
     */
    boolean saveScript(int aId, ScriptRecord aS);

    /**
     * Stores a script entry.
     *
     * @param aId the identifier of the script entry
     * @param aName the name associated with the script
     * @param aUrl the source URL of the script
     */
    void putScript(String aId, String aName, String aUrl);

    /**
     * Retrieves metadata for all stored scripts.
     *
     * @return A list containing the metadata of all available scripts.
     */
    List<ScriptMeta> getAllMetas();

    /**
     * Retrieves a stored value for the given pair of keys.
     *
     * @param aStoredValue The identifier or key associated with the stored value.
     * @param aValueKey The specific key to retrieve.
     * @return The string value associated with the given keys.
     */
    String getValue(String aStoredValue, String aValueKey);

    /**
     * Retrieves the source code of the script with the given ID.
     *
     * @param aScriptId The unique identifier of the script.
     * @return The stored code, or null when no script has the ID.
     */
    String getCodeById(int aScriptId);

    /**
     * Stores the script as a new row.
     * 
     * @param aS The script record to add
     * @return The new row's ID, or 0 or less when nothing was stored
     */
    int addScript(ScriptRecord aS);

    /**
     * Retrieves script meta information by its script name.
     *
     * @param aName The name of the script to look up.
     * @return the {@link ScriptMeta} associated with the given script name.
     */
    ScriptMeta getMetaByName(String aName);

    /**
     * Deletes the script with the given ID.
     *
     * @param aScriptId The ID of the script.
     * @return {@code true} if a script was deleted; {@code false} otherwise.
     */
    boolean deleteScript(int aScriptId);

    /**
     * Retrieves the list of keys associated with the specified value key.
     *
     * @param aValueKey The key representing the value whose associated keys should be retrieved.
     * @return An array of strings representing the keys associated with the given value.
     */
    String[] getValueKeys(String aValueKey);

    /**
     * Retrieves all available script contents from the backend.
     *
     * @return A list of {@link ScriptContent} objects representing all stored scripts.
     */
    List<ScriptContent> getAllContents();

    /**
     * Loads a resource as a byte array from the specified path.
     *
     * @param path the path to the resource to be loaded
     * @return the resource contents as a byte array
     */
    byte[] loadBytes(String path);

    /**
     * Deletes the scripts with the given IDs.
     *
     * @param aIds a set of script identifiers to delete
     * @return true if the deletion was successful; false otherwise
     */
    boolean deleteScripts(Set<String> aIds);

}
