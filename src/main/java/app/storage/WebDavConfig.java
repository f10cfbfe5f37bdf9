/*
 * Holds WebDAV connection settings and maps them to and from JSON, encrypting the user and
 * password with the given seed and salt. The URL is normalized at construction so relative paths
 * can be appended to it directly.
 */
package app.storage;

import app.util.CryptoUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Immutable WebDAV configuration object
 */
public class WebDavConfig implements StorageConfig {
    public final String url;
    public final String user;
    public final String password;
    public final boolean digestAuth;

    public WebDavConfig() {
        this(null, null, null, false);
    }

    public WebDavConfig(String url, String user, String password, boolean digestAuth) {
        if (url != null && !url.isEmpty()) {
            if (url.charAt(url.length() - 1) != '/') {
                url += '/';
            }
        } else {
            url = null;
        }
        this.url = url;
        this.user = user;
        this.password = password;
        this.digestAuth = digestAuth;
    }

    /**
     * Absent keys read as empty strings. Only a non-empty user or pass is decrypted, so empty
     * values stay empty.
     */
    public static WebDavConfig fromJson(JSONObject json, String seed, String salt) {
        String url = json.optString("url");
        String user = json.optString("user");
        String pass = json.optString("pass");
        boolean digestAuth = json.optBoolean("digestAuth", false);
        if (!user.isEmpty()) user = CryptoUtils.decrypt(seed, salt, user);
        if (!pass.isEmpty()) pass = CryptoUtils.decrypt(seed, salt, pass);
        return new WebDavConfig(url, user, pass, digestAuth);
    }

    /**
     * True when any of the URL, user or password is null or empty.
     */
    @Override
    public boolean isEmpty() {
        return url == null || url.isEmpty()
                || user == null || user.isEmpty()
                || password == null || password.isEmpty();
    }

    public String getUrl() {
        return url;
    }

    public String getPassword() {
        return password;
    }

    public String getUser() {
        return user;
    }

    public boolean isDigestAuth() {
        return digestAuth;
    }

    /**
     * Empty fields are left out, so fromJson reads them back as empty strings, with the URL
     * becoming null. digestAuth is always written.
     */
    public JSONObject toJson(String seed, String salt) throws JSONException {
        JSONObject json = new JSONObject();
        if (url != null && !url.isEmpty()) {
            json.put("url", this.url);
        }
        if (user != null && !user.isEmpty()) {
            json.put("user", CryptoUtils.encrypt(seed, salt, this.user));
        }
        if (password != null && !password.isEmpty()) {
            json.put("pass", CryptoUtils.encrypt(seed, salt, this.password));
        }
        json.put("digestAuth", digestAuth);
        return json;
    }
}
