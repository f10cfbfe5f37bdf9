/*
 * A mutable record for one row of the settings table, holding the same eight fields that
 * SettingsDao writes and reads. The factory methods set a type code, 2 for createDefault and
 * createSimple and 1 for createCustom, and stamp both timestamps with the current time. The title,
 * content and note setters store empty strings as null, so values passed through them never
 * persist as "". toJson and fromJson use the same keys, carrying updatedAt under lastUpdatedAt, so
 * a record round-trips through JSON.
 */
package app.settings.db;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsData {

    public String note;
    public int flag;
    public long updatedAt;
    public long createdAt;
    public int id;
    public String title;
    public String content;
    public int type;

    public SettingsData() {
    }

    /**
     * Assigns title and content directly, bypassing the setters, so empty strings passed here are
     * kept as they are.
     */
    public SettingsData(int id, String title, String content, int type) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.type = type;
    }

    public static SettingsData createSimple(int id, String title) {
        // Same as createDefault with no content, giving type 2 and content null.
        return createDefault(id, title, null);
    }

    public static SettingsData createDefault(int id, String key, String content) {
        SettingsData data = new SettingsData(id, key, content, 2);
        // Both timestamps take a single clock reading, so the created and updated times start out
        // equal.
        long millis = System.currentTimeMillis();
        data.setUpdatedAt(millis);
        data.setCreatedAt(millis);
        return data;
    }

    /**
     * 创建自定义的配置项数据
     * @param id 配置项 id
     * @param key 键
     * @param content 内容
     * @return 配置数据
     */
    public static SettingsData createCustom(int id, String key, String content) {
        // Type 1, which SettingsDao.replaceAll treats like type 2: it skips any item whose type
        // and content already exist.
        SettingsData data = new SettingsData(id, key, content, 1);
        long millis = System.currentTimeMillis();
        data.setUpdatedAt(millis);
        data.setCreatedAt(millis);
        return data;
    }

    public static SettingsData createCustomKey(String key, String content) {
        // Id 0 leaves the row id to the database when the record is inserted.
        return createCustom(0, key, content);
    }

    public static SettingsData fromJson(JSONObject object) {
        // A null or empty object yields null rather than a blank record.
        if (object != null && object.length() > 0) {
            SettingsData data = null;
            try {
                data = new SettingsData();
                data.setId(object.optInt("id"));
                // optString returns "" for a missing key, which the setters turn into null;
                // missing numbers read as 0.
                data.setTitle(object.optString("title"));
                data.setContent(object.optString("content"));
                data.setNote(object.optString("note"));
                data.setFlag(object.optInt("flag"));
                data.setType(object.optInt("type"));
                // The update time is read from lastUpdatedAt, the key that toJson writes.
                data.setUpdatedAt(object.optLong("lastUpdatedAt"));
                data.setCreatedAt(object.optLong("createdAt"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        }

        return null;
    }

    public String getContent() {
        return content;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public int getFlag() {
        return flag;
    }

    public int getId() {
        return id;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public String getNote() {
        return note;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public void setContent(String content) {
        // Empty content is stored as null, so it reaches the column as NULL.
        if (content == null || content.isEmpty()) {
            content = null;
        }
        this.content = content;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setNote(String note) {
        if (note == null || note.isEmpty()) {
            note = null;
        }
        this.note = note;
    }

    public void setTitle(String title) {
        if (title == null || title.isEmpty()) {
            title = null;
        }
        this.title = title;
    }

    @Override
    public String toString() {
        // Prints title under the label key.
        return "SettingsData{" +
                "id=" + id +
                ", key='" + title + '\'' +
                ", content='" + content + '\'' +
                ", note='" + note + '\'' +
                ", flag=" + flag +
                ", type=" + type +
                ", lastUpdatedAt=" + updatedAt +
                ", createdAt=" + createdAt +
                '}';
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * SettingsData 转为 JSON 对象
     *
     * @return JSON
     */
    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        try {
            // putOpt skips null values, so a null title, content or note leaves its key out, and
            // fromJson reads it back as null.
            data.putOpt("id", id);
            data.putOpt("title", title);
            data.putOpt("content", content);
            data.putOpt("note", note);
            data.putOpt("flag", flag);
            data.putOpt("type", type);
            data.putOpt("lastUpdatedAt", updatedAt);
            data.putOpt("createdAt", createdAt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}
