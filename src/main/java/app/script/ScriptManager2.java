/*
 * Declares the script operations callers use: metadata, code and value lookups by numeric ID or by
 * name, adding, saving, enabling and deleting scripts, and a findPatterns query that returns
 * ScriptPattern lists. Several methods, such as getMeta, saveScript, addScript and getValueKeys,
 * have the same names and signatures as those in ScriptBackend.
 */
package app.script;

import app.script.model.ScriptContent;
import app.script.model.ScriptMeta;
import app.script.model.ScriptPattern;
import app.script.model.ScriptRecord;

import java.util.List;

public interface ScriptManager2 {
    
     boolean isNameTaken(String aName);
     ScriptMeta getMeta(int aId);
     void putValue(String aTargetScript, String aTargetKey);
     boolean setEnabled(int aTargetId, boolean isActive);
     boolean saveScript(int scriptId, ScriptRecord updatedScript);
     void putScript(String scriptId, String aName, String targetVersion);
     List<ScriptMeta> getAllMetas();
     String getValue(String acquiredValue, String scriptId);
     String getCodeById(int targetId);
     int addScript(ScriptRecord record);
     ScriptMeta getMetaByName(String scriptName);
     boolean deleteScript(int aId);
     String[] getValueKeys(String key);
     boolean isReady();
     boolean importScript(ScriptContent aObj);
     String resolveValue(String key, String scriptId);
     String getValueOr(String key, String defaultValue);
     boolean isUpdatable(int scriptId);
     /**
      * Returns ScriptPattern objects, whose matchesUrl rejects a URL on any exclude match before
      * it checks the includes.
      */
     List<ScriptPattern> findPatterns(String currentUrl, int timingPhase);
     boolean setFlag(String key, int flagValue);
     String getScriptIdById(int scriptId);
     boolean hasScript(String aPath);
     List<ScriptMeta> findMetas(String aItemType);
     String getContentByName(String name);
     boolean isLoaded();
}
