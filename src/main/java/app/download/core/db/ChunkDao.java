/*
 * Saves download tasks and their byte-range chunks in two tables of the app database. Each running
 * task also gets an in-memory chunk list, and that list is kept in line with the rows. getChunks
 * loads a task's rows into liveChunks, findChunksByTaskId prefers that cached list, and
 * resetChunks and deleteChunks change both the cache and the table. Timestamps are stored in
 * seconds.
 */
package app.download.core.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.DatabaseHelper;
import download.model.Chunk;
import download.model.DownloadTask;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The download engine's store: its tasks and each task's chunks (byte ranges and their progress),
 * in the app database.
 */
public class ChunkDao {
    public final DatabaseHelper helper;

    /** The chunk objects a running task works on, by task id: their progress and speed are live. */
    public final Map<Long, List<Chunk>> liveChunks = new ConcurrentHashMap<>();

    public ChunkDao(DatabaseHelper helper) {
        this.helper = helper;
    }

    /**
     * IF NOT EXISTS lets this run on a database that already has the tables without an error.
     * Chunks point to their task only through task_id, so deleting a task does not remove its
     * chunk rows.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS download_tasks(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,url TEXT,path TEXT,"
                + "uri TEXT,mime_type TEXT,file_name TEXT,headers TEXT,status INTEGER,chunks INTEGER,flags INTEGER,priority INTEGER,"
                + "total_size INTEGER,downloaded_size INTEGER,created_at INTEGER,updated_at INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS download_chunks(id INTEGER PRIMARY KEY AUTOINCREMENT,task_id INTEGER,"
                + "offset INTEGER,length INTEGER,downloaded INTEGER)");
    }

    /**
     * This returns seconds, so 5,999 ms gives 5, and created_at and updated_at are in seconds.
     */
    public static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * The id is left out, so an insert gets a new id and an update cannot change it. Headers are
     * stored as one JSON object string, or as NULL when there are none.
     */
    public final ContentValues toValues(DownloadTask task) {
        ContentValues values = new ContentValues();
        values.put("name", task.getName());
        values.put("url", task.getUrl());
        values.put("path", task.getPath());
        values.put("uri", task.getUri());
        values.put("mime_type", task.getMimeType());
        values.put("file_name", task.getFileName());
        values.put("headers", task.getHeaders() == null ? null : new JSONObject(task.getHeaders()).toString());
        values.put("status", task.getStatus());
        values.put("chunks", task.getChunks());
        values.put("flags", task.getFlags());
        values.put("priority", task.getPriority());
        values.put("total_size", task.getTotalSize());
        values.put("downloaded_size", task.getDownloadedSize());
        values.put("created_at", task.getCreatedAt());
        values.put("updated_at", task.getUpdatedAt());
        return values;
    }

    /**
     * Columns are found by name, so their order in the table does not matter. A stored NULL uri
     * leaves the task's own default unchanged.
     */
    public final DownloadTask readTask(Cursor c) {
        DownloadTask task = new DownloadTask();
        task.setId(c.getLong(c.getColumnIndexOrThrow("id")));
        task.setName(c.getString(c.getColumnIndexOrThrow("name")));
        task.setUrl(c.getString(c.getColumnIndexOrThrow("url")));
        task.setPath(c.getString(c.getColumnIndexOrThrow("path")));
        String uri = c.getString(c.getColumnIndexOrThrow("uri"));
        if (uri != null) {
            task.setUri(uri);
        }
        task.setMimeType(c.getString(c.getColumnIndexOrThrow("mime_type")));
        task.setFileName(c.getString(c.getColumnIndexOrThrow("file_name")));
        String headers = c.getString(c.getColumnIndexOrThrow("headers"));
        // Headers that do not parse are skipped, and the task then has no headers set instead of
        // the read failing. Each value is read back as a string.
        if (headers != null) {
            try {
                JSONObject json = new JSONObject(headers);
                Map<String, String> map = new HashMap<>();
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    map.put(key, json.getString(key));
                }
                task.setHeaders(map);
            } catch (Exception ignored) {
            }
        }
        task.setStatus(c.getInt(c.getColumnIndexOrThrow("status")));
        task.setChunks(c.getInt(c.getColumnIndexOrThrow("chunks")));
        task.setFlags(c.getInt(c.getColumnIndexOrThrow("flags")));
        task.setPriority(c.getInt(c.getColumnIndexOrThrow("priority")));
        task.setTotalSize(c.getLong(c.getColumnIndexOrThrow("total_size")));
        task.setDownloadedSize(c.getLong(c.getColumnIndexOrThrow("downloaded_size")));
        task.setCreatedAt(c.getLong(c.getColumnIndexOrThrow("created_at")));
        task.setUpdatedAt(c.getLong(c.getColumnIndexOrThrow("updated_at")));
        return task;
    }

    public final List<DownloadTask> queryTasks(String selection, String[] args) {
        List<DownloadTask> tasks = new ArrayList<>();
        // Rows come back in id order. If an exception occurs, it is printed and the tasks read up
        // to that point are returned, which may be none.
        try (Cursor c = helper.getDatabase().query("download_tasks", null, selection, args, null, null, "id")) {
            while (c.moveToNext()) {
                tasks.add(readTask(c));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tasks;
    }

    /** Stores a new task, stamped now (in seconds) unless it has times, and returns its id or -1. */
    public long insertTask(DownloadTask task) {
        if (task.getCreatedAt() <= 0) {
            task.setCreatedAt(now());
        }
        task.setUpdatedAt(now());
        // The task's own id is not set here, so callers must use the returned value.
        return helper.getDatabase().insert("download_tasks", null, toValues(task));
    }

    public DownloadTask getTask(long id) {
        List<DownloadTask> tasks = queryTasks("id = ?", new String[]{String.valueOf(id)});
        // This returns null when no task has that id.
        return tasks.isEmpty() ? null : tasks.get(0);
    }

    public boolean updateTask(DownloadTask task) {
        // updatedAt is stamped even when no row matches. The method returns true only if a row was
        // changed.
        task.setUpdatedAt(now());
        return helper.getDatabase().update("download_tasks", toValues(task), "id = ?",
                new String[]{String.valueOf(task.getId())}) > 0;
    }

    public void updateTasks(List<DownloadTask> tasks) {
        // Each task is a separate write with no transaction, and the results are ignored.
        for (DownloadTask task : tasks) {
            updateTask(task);
        }
    }

    /**
     * The task's chunk rows and its live list stay, so deleteChunks has to be called separately.
     */
    public boolean deleteTask(long id) {
        return helper.getDatabase().delete("download_tasks", "id = ?", new String[]{String.valueOf(id)}) > 0;
    }

    /** True once the task has no chunks left, whether or not it had any. */
    public boolean deleteChunks(long taskId) {
        // The live list is dropped first, so the next findChunksByTaskId reloads from the table.
        liveChunks.remove(taskId);
        helper.getDatabase().delete("download_chunks", "task_id = ?", new String[]{String.valueOf(taskId)});
        return true;
    }

    public List<DownloadTask> getAllTasks() {
        return queryTasks(null, null);
    }

    /**
     * Adds one placeholder per status and appends that status's value to args. For {2, 3}, this
     * gives "status IN (?,?)" with args "2" and "3".
     */
    public final String statusSelection(int[] statuses, List<String> args) {
        StringBuilder selection = new StringBuilder("status IN (");
        for (int i = 0; i < statuses.length; i++) {
            selection.append(i == 0 ? "?" : ",?");
            args.add(String.valueOf(statuses[i]));
        }
        return selection.append(")").toString();
    }

    public List<DownloadTask> getTasksByStatus(int[] statuses) {
        List<String> args = new ArrayList<>();
        String selection = statusSelection(statuses, args);
        return queryTasks(selection, args.toArray(new String[0]));
    }

    public boolean hasTasksWithStatus(int[] statuses) {
        // This loads the full rows of every match just to check whether there are any.
        return !getTasksByStatus(statuses).isEmpty();
    }

    /** The task's stored chunks, which become its live ones. */
    public List<Chunk> getChunks(long taskId) {
        List<Chunk> chunks = new ArrayList<>();
        // Chunks come back in offset order. Errors are not caught here, unlike in queryTasks.
        try (Cursor c = helper.getDatabase().query("download_chunks", null, "task_id = ?",
                new String[]{String.valueOf(taskId)}, null, null, "offset")) {
            while (c.moveToNext()) {
                Chunk chunk = new Chunk();
                chunk.setId(c.getLong(c.getColumnIndexOrThrow("id")));
                chunk.setTaskId(c.getLong(c.getColumnIndexOrThrow("task_id")));
                chunk.setOffset(c.getLong(c.getColumnIndexOrThrow("offset")));
                chunk.setLength(c.getLong(c.getColumnIndexOrThrow("length")));
                chunk.setDownloaded(c.getLong(c.getColumnIndexOrThrow("downloaded")));
                chunks.add(chunk);
            }
        }
        // This replaces any earlier live list, so the chunk objects held before this call stop
        // being updated by resetChunks.
        liveChunks.put(taskId, chunks);
        return chunks;
    }

    public List<Chunk> findChunksByTaskId(long taskId) {
        List<Chunk> chunks = liveChunks.get(taskId);
        // An empty list loaded for a task is cached as well, so later calls return it without
        // reading the table.
        return chunks != null ? chunks : getChunks(taskId);
    }

    /**
     * Inside one transaction, this writes each new row id back into its chunk. Any exception rolls
     * back every insert and returns false. liveChunks is not touched, so a list already cached for
     * the task stays the same until getChunks reloads it.
     */
    public boolean insertChunks(List<Chunk> chunks) {
        SQLiteDatabase db = helper.getDatabase();
        db.beginTransaction();
        try {
            for (Chunk chunk : chunks) {
                ContentValues values = new ContentValues();
                values.put("task_id", chunk.getTaskId());
                values.put("offset", chunk.getOffset());
                values.put("length", chunk.getLength());
                values.put("downloaded", chunk.getDownloaded());
                chunk.setId(db.insert("download_chunks", null, values));
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /** Sets every chunk of the task back to nothing downloaded. */
    public void resetChunks(long taskId) {
        // The live chunk objects are zeroed as well, so a running task sees the reset without
        // reloading.
        List<Chunk> live = liveChunks.get(taskId);
        if (live != null) {
            for (Chunk chunk : live) {
                chunk.setDownloaded(0);
            }
        }
        ContentValues values = new ContentValues();
        values.put("downloaded", 0);
        helper.getDatabase().update("download_chunks", values, "task_id = ?", new String[]{String.valueOf(taskId)});
    }

    /**
     * Only the downloaded count is written, because a chunk's offset and length stay fixed once it
     * is inserted.
     */
    public void updateChunk(Chunk chunk) {
        ContentValues values = new ContentValues();
        values.put("downloaded", chunk.getDownloaded());
        helper.getDatabase().update("download_chunks", values, "id = ?", new String[]{String.valueOf(chunk.getId())});
    }
}
