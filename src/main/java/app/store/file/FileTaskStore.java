/*
 * Keeps a list of rule lists in a text file at path, one RuleList per line, and turns the enabled
 * ones into filter Items. The file is read lazily on the first getRules or addRules call, guarded
 * by isLoaded; addRules merges new lists into memory and saveRules rewrites the whole file from
 * them. The Items themselves come from CacheUtils.loadItems by each list's key, so the file holds
 * only list entries, not their rules.
 */
package app.store.file;

import android.text.TextUtils;

import app.filter.rule.Item;
import app.filter.rule.RuleList;
import app.filter.engine.RuleGroup;
import app.log.CacheUtils;
import app.log.PathKeys;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class FileTaskStore implements RuleGroup {
    public final String path;
    /**
     * Set by getRules and addRules after their first load; calling load directly does not set it.
     */
    public boolean isLoaded = false;
    public List<RuleList> tasks;
    public FileTaskStore(String path){
        this.path = path;
        tasks = new ArrayList<>();
    }

    @Override
    public List<Item> getRules() {
        if(!isLoaded) {
            load();
            isLoaded =true;
        }
        return convertTasks(tasks);
    }

    @Override
    public boolean addRules(List<RuleList>  ruleList) {
        if(path.isEmpty())
            return false;
        File file = new File(path);
        if(file.isDirectory()){
            return false;
        }
        if(!isLoaded) {
            load();
            isLoaded =true;
        }
        int addCount = 0;
        for (RuleList rule:
             ruleList) {
            // Lists the store already holds by equals are skipped and leave the file untouched.
            if(tasks.contains(rule))
                continue;
            // Added rules are keyed to their own rules file and their count reset to zero.
            rule.setKey( PathKeys.keyOf(rule.getPath()));
            rule.setCount(0);
            this.tasks.add(rule);
            addCount++;
        }
        // Returns false when every list was a duplicate, even though nothing failed.
        boolean success = false;
        if(addCount > 0){
            // Persist the merged list.
            success = this.saveRules(tasks);
        }
        return success;
    }
    @Override
    public boolean isUnsaved() {
        if(!path.isEmpty()) {
            File file = new File(path);
            // Returns false only when the path names an existing regular file; an empty path, a
            // directory or a missing file all count as unsaved.
            if (!file.isDirectory() && file.exists()) {
                return false;
            }
        }
        return true;
    }
    @Override
    public boolean saveRules(List<RuleList> rules) {
        if(path.isEmpty())
            return false;
        File file = new File(path);
        if(file.isDirectory()){
            return false;
        }
        // The given list replaces tasks before writing, so a write failure still leaves memory
        // changed while the file may be left truncated.
        this.tasks = rules;
        BufferedWriter bw = null;
        boolean success = true;
        try {
            // Uses the platform default charset, the same one load reads with; the file is
            // truncated and rewritten in full.
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
            for (RuleList rule : tasks) {
                bw.write(rule.toLine());
                bw.newLine();
            }
        } catch (IOException e) {
            success = false;
        }
        finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (Exception ex) {
                }
            }
        }
        return success;
    }

    @Override
    public List<RuleList>  getSources() {
        return tasks;
    }


    public final List<Item> convertTasks(List<RuleList> tasks) {
        if(tasks.isEmpty()){
            return new ArrayList<>();
        }

        List<Item> userRules = new ArrayList<>();
        for (RuleList task : tasks) {
            // Null and disabled lists contribute no items; the result joins each remaining list's
            // cached items in list order.
            if(task == null ||(!task.isEnabled())){
                continue;
            }
            userRules.addAll(CacheUtils.loadItems(task.getKey()));
        }
        return userRules;
    }

    public final void load(){
        if(path.isEmpty())
            return;
        File file = new File(path);
        // A missing file leaves tasks as it was, so a fresh store starts empty and a later
        // saveRules can create the file.
        if(file.isDirectory() || !file.exists()){
            return;
        }
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            // Clearing only after the file opens means a failed open keeps the previous lists; a
            // read error partway leaves the lines read so far.
            tasks.clear();
            String line;
            while ((line = br.readLine()) != null) {
                if (line.isEmpty())
                    continue;
                RuleList Task = RuleList.fromLine(line);
                if (Task != null) {
                    // Lines without a key fall back to the key derived from their rules file, the
                    // same key addRules assigns.
                    if(TextUtils.isEmpty(Task.getKey()))
                        Task.setKey( PathKeys.keyOf(Task.getPath()));
                    tasks.add(Task);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception ex) {
                }
            }
        }
    }
}
