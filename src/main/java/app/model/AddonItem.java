/*
 * Holds one add-on script record, built from JSON or through setters. The url string is split into
 * tags, and bit 1 of flag is read as the flagged state.
 */
package app.model;

import app.ui.util.StringUtils;

import org.json.JSONObject;

public class AddonItem {
    public String author;
    public String code;
    public int flag;
    public int id;
    public String info;
    public String name;
    public int oid;
    public String[] tags;
    public String url;

    /**
     * oid and flag start at 0 and tags starts empty, so an item that fromJson returns early still
     * has a usable tags array.
     */
    public AddonItem() {
        this.oid = 0;
        this.flag = 0;
        this.tags = new String[0];
    }

    /**
     * A null json, or one where url or code is missing or JSON null, yields the blank default
     * item, which isIncomplete then reports as incomplete. Otherwise url goes through setUrl so
     * the tags are filled, and each optional field is copied only when it is present and non-null.
     * id is never read from the JSON.
     */
    public static AddonItem fromJson(JSONObject json) {
        AddonItem script = new AddonItem();
        if (json != null) {
            if (json.isNull("url") || json.isNull("code")) {
                return script;
            }
            script.setUrl(json.optString("url"));
            script.setCode(json.optString("code"));
            if (!json.isNull("oid")) {
                script.setOid(json.optInt("oid"));
            }
            if (!json.isNull("name")) {
                script.setName(json.optString("name"));
            }
            if (!json.isNull("author")) {
                script.setAuthor(json.optString("author"));
            }
            if (!json.isNull("info")) {
                script.setInfo(json.optString("info"));
            }
            if (!json.isNull("flag")) {
                script.setFlag(json.optInt("flag", 0));
            }
        }
        return script;
    }

    public String getAuthor() {
        return this.author;
    }

    public String getCode() {
        return this.code;
    }

    public int getId() {
        return this.id;
    }

    public String getInfo() {
        return this.info;
    }

    public String getName() {
        return this.name;
    }

    public int getOid() {
        return this.oid;
    }

    public String[] getTags() {
        return this.tags;
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * Only the lowest bit counts: flag 3 is flagged, flag 2 is not.
     */
    public boolean isFlagged() {
        return (flag & 1) == 1;
    }

    public boolean isComplete() {
        return !isIncomplete();
    }

    /**
     * Empty strings count as missing, so a JSON item with url "" is incomplete even though
     * fromJson accepted it.
     */
    public boolean isIncomplete() {
        return url == null || url.isEmpty() || code == null || code.isEmpty();
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOid(int oid) {
        this.oid = oid;
    }

    public final void setTags(String[] tags) {
        this.tags = tags;
    }

    public String toString() {
        return "AddonItem{id=" + this.id + ", oid=" + this.oid + ", name='" + this.name + '\'' + ", author='" + this.author + '\'' + ", url='" + this.url + '\'' + ", info='" + this.info + '\'' + ", code='" + this.code + '\'' + ", flag=" + this.flag + '}';
    }

    // The url field holds a comma-separated list; its parts are kept as tags.
    public void setUrl(String url) {
        this.url = url;
        setTags(url == null || url.isEmpty() ? new String[0] : StringUtils.split(url, ',').toArray(new String[0]));
    }
}
