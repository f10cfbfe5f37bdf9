/*
 * Keeps filter rules in one text file, one raw rule per line, and mirrors them in an in-memory
 * list of parsed items. getRules reparses the whole file and replaces that list. addRule and
 * removeRule fill the list on first use and check it for duplicates or presence before editing the
 * file. readRaw and writeRaw work on the text directly and never touch the parsed list. Lines
 * starting with '!' are treated as comments.
 */
package app.filter.engine.store;

import app.filter.engine.RuleStore;
import app.filter.rule.Item;
import app.filter.rule.NetworkRule;
import app.log.CacheUtils;
import app.log.Logger2;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class FileRuleStore implements RuleStore {
    public static final String TAG = "a";

    public final String path;

    /**
     * Null until the first call to getRules, addRule or removeRule. After that, add, remove and
     * findRule check items against this list by equality.
     */
    public List<Item> cachedRules;

    public FileRuleStore(String ruleFilePath) {
        this.path = ruleFilePath;
    }

    @Override
    public List<Item> getRules() {
        List<Item> result = CacheUtils.parseRules(path);
        cachedRules = new ArrayList<>(result);
        return cachedRules;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public Item removeRule(String rawString) {
        Logger2.info(TAG, "remove filter: " + rawString);
        File oldFile;
        Item rule;
        // Null, empty or comment input, an unusable path, or a line that cannot be parsed returns
        // null, and neither the cache nor the file is changed.
        if (rawString == null
            || rawString.isEmpty()
            || rawString.charAt(0) == '!'
            || (oldFile = getFile()) == null
            || (rule = CacheUtils.parseItem(rawString)) == null) {
            Logger2.info(TAG, "The raw is not a valid filter, raw: " + rawString);
            return null;
        }

        String line;
        // check list or cache filter
        if (cachedRules == null) {
            cachedRules = getRules();
        }
        // If the item is not in the cache, the file is left unchanged.
        if (!cachedRules.remove(rule)) {
            Logger2.info(TAG, "the filter is not in list, raw: " + rawString);
            return null;
        }

        // A dot-prefixed sibling file receives the kept lines and is then renamed over the
        // original. Lines are trimmed, and blank lines are dropped. Every line equal to rawString
        // as passed is also dropped. For example, lines "a", "", " b ", "c" with raw "b" become
        // "a" and "c".
        File newFile = new File(oldFile.getParent(), "." + oldFile.getName());
        Logger2.info(TAG, "remove raw from file, raw: " + rawString);
        BufferedReader reader = null;
        BufferedWriter writer = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(oldFile)));
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(newFile)));
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (!line.equals(rawString) && !line.isEmpty()) {
                    writer.write(line);
                    writer.newLine();
                }
            }
            newFile.renameTo(oldFile);
        } catch (IOException e) {
            Logger2.error(TAG, e);
        } finally {
            closeQuietly(reader);
            closeQuietly(writer);
        }
        // The cache entry is already gone at this point, so the parsed rule is returned whether or
        // not the rewrite succeeded.
        return rule;
    }

    @Override
    public Item addRule(String rawString) {
        Logger2.info(TAG, "add filter: " + rawString);
        File oldFile;
        Item rule;
        if (rawString == null
            || rawString.isEmpty()
            || rawString.charAt(0) == '!'
            || (oldFile = getFile()) == null
            || (rule = CacheUtils.parseItem(rawString)) == null) {
            Logger2.info(TAG, "The raw is not a valid filter, raw: " + rawString);
            return null;
        }

        if (cachedRules == null) {
            cachedRules = getRules();
        }
        if (cachedRules.contains(rule)) {
            Logger2.info(TAG, "the filter is already in list, raw: " + rawString);
            return null;
        }

        cachedRules.add(rule);
        Logger2.info(TAG, "write raw to file, raw: " + rawString);
        BufferedWriter writer = null;
        try {
            // The file is opened in append mode, and a line break is written first, so the rule
            // starts on its own line even when the file has no trailing newline. An empty file
            // therefore begins with a blank line.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(oldFile, true)));
            writer.newLine();
            writer.write(rawString);
            writer.flush();
        } catch (IOException e) {
            Logger2.error(TAG, e);
        } finally {
            closeQuietly(writer);
        }
        return rule;
    }

    @Override
    public String readRaw() {
        File ruleFile = getFile();
        // A missing file reads as an empty string.
        if (ruleFile == null || !ruleFile.exists()) return "";

        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(ruleFile)));
            String separator = System.getProperty("line.separator");
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // skip empty lines and comments
                if (line.isEmpty() || line.charAt(0) == '!') {
                    continue;
                }
                // Every kept line is followed by the separator, including the last one.
                builder.append(line).append(separator);
            }
        } catch (Exception e) {
            Logger2.error(TAG, e);
        } finally {
            closeQuietly(reader);
        }
        return builder.toString();
    }

    @Override
    public boolean writeRaw(String rawString) {
        File ruleFile = getFile();
        if (ruleFile == null) {
            return false;
        }
        // Null or blank text deletes the file and returns the result of the delete. Otherwise the
        // trimmed text replaces the whole file.
        if (rawString != null) {
            rawString = rawString.trim();
            if (!rawString.isEmpty()) {
                BufferedWriter writer = null;
                try {
                    writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(ruleFile, false)));
                    writer.write(rawString);
                    return true;
                } catch (IOException e) {
                    Logger2.error(TAG, e);
                } finally {
                    closeQuietly(writer);
                }
                return false;
            }
        }
        return ruleFile.delete();
    }

    public final void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException e) {
            Logger2.error(TAG, e.getMessage());
        }
    }

    /**
     * Creates any missing parent directories, but not the file itself. Returns null for a null or
     * empty path, or when the directories cannot be created.
     */
    public final File getFile() {
        if (path == null || path.isEmpty()) return null;
        File ruleFile = new File(path);
        if (ruleFile.getParentFile() != null && !ruleFile.getParentFile().exists()) {
                if (!ruleFile.getParentFile().mkdirs()) {
                    return null;
                }
        }
        return ruleFile;
    }

    /**
     * Only network rules can be found. The raw line is parsed and compared with cachedRules, which
     * must already be filled. The newly parsed instance is returned, not the cached one.
     */
    @Override
    public NetworkRule findRule(String rawString) {
        if (rawString == null || rawString.isEmpty()) {
            return null;
        }
        NetworkRule rule = NetworkRule.parse(rawString);
        if (rule != null && cachedRules.contains(rule)) {
            return rule;
        }
        // No support for search elementHidingRule
        return null;
    }
}
