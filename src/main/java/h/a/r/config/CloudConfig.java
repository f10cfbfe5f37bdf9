/*
 * Holds one shared configuration read from a ConfigStore: a default search engine, an id string
 * per engine, a bit flag, three host allow-lists and a DNS override. The tag decides which
 * weighted entry each SegmentTable lookup returns. setTag keeps the tag in 0..9999 and reloads;
 * until it runs the tag is 0, which matches no interval and so falls back to the first entry. load
 * runs four loaders, and each whitelist check reduces a URL to a host with extractHost before
 * testing it with matchesHost.
 */
package h.a.r.config;

import static app.constants.AppConstants.UTF8;

import android.util.Base64;

import androidx.annotation.Nullable;

import app.webview.intercept.DnsCache;
import data.local.prefs.config.ConfigStore;
import data.local.prefs.config.DefaultConfigStore;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class CloudConfig {

    public static volatile CloudConfig instance;
    /**
     * Selection point compared against the (start, end] intervals of every SegmentTable built
     * during loading.
     */
    public int tag;
    public String defaultSearchEngine = null;
    public String baiduPid = null;
    public String sougouPid = null;
    public String shenmaPid = null;
    public String toutiaoPid = null;
    /**
     * Read from key "up"; isFlagOneSet and isFlagTwoSet test bits 1 and 2. The default 2 has only
     * the second bit set.
     */
    public int flag = 2;
    /**
     * Trimmed, lowercased, duplicate-free hosts from loadWhiteLists; null until loading.
     */
    public String[] abpWhiteList = null;
    public String[] snifferWhiteList = null;
    public String[] scriptWhiteList = null;

    /**
     * Double-checked locking; volatile makes the finished object visible to other threads. The
     * constructor loads nothing.
     */
    public static CloudConfig getInstance() {
        if (instance == null) {
            synchronized (CloudConfig.class) {
                if (instance == null) {
                    instance = new CloudConfig();
                }
            }
        }
        return instance;
    }

    public String getBaiduPid() {
        return this.baiduPid;
    }

    public String getDefaultSearchEngine() {
        return this.defaultSearchEngine;
    }

    /**
     * Splits the engine's own interval among the ids in keyK by the weights in keyR, with no
     * engine filter. A tag inside (range[0], range[1]] picks directly; any other tag is rescaled
     * from 0..10000 into the interval. Example, bd defaults over 4000..10000 with weights 3:2:
     * width 1200, ids own (4000,7600] and (7600,10000]; tag 2000 maps to 2000*6000/4000+4000 =
     * 7000, the first id.
     */
    public final String resolvePid(ConfigStore store, String keyK, String keyR, String defaultK, String defaultR, int[] range) {
        String R = store.getString(keyR, defaultR);
        String K = store.getString(keyK, defaultK);
        SegmentTable kt = new SegmentTable(K, null, R, range[0], range[1]);
        int point = this.tag;
        if (point <= range[0] || point > range[1]) {
            point = ConfigUtils.mapIndexByRange(point, new int[]{0, 10000}, range);
        }

        return kt.findTextAt(point);
    }

    public String getShenmaPid() {
        return this.shenmaPid;
    }

    public String getSougouPid() {
        return this.sougouPid;
    }

    public String getToutiaoPid() {
        return this.toutiaoPid;
    }

    public final String extractHost(String url) {
        if (url != null && !url.isEmpty()) {
            if (url.indexOf(47) < 0) {
                return url;
            } else {
                int index = url.indexOf("://");
                if (index < 0) {
                    return null;
                } else {
                    String host = url.substring(index + 3);
                    index = host.indexOf(47);
                    if (index >= 0) {
                        host = host.substring(0, index);
                    }

                    host = host.toLowerCase(Locale.ROOT);
                    return !host.isEmpty() ? host : null;
                }
            }
        } else {
            return null;
        }
    }

    /**
     * An entry matches only on label boundaries: it must begin the host or follow a '.', and end
     * the host or precede a '.'. So "b.com" matches "a.b.com" but not "ab.com". Only the first
     * occurrence of each entry is tested.
     */
    public final boolean matchesHost(String[] list, String host) {
        if (list != null && list.length != 0) {
            if (host == null || host.isEmpty()) {
                return false;
            }

            for(String s : list) {
                int i = host.indexOf(s);
                if (i >= 0 && (i <= 0 || host.charAt(i - 1) == '.') && (s.length() + i >= host.length() || host.charAt(s.length() + i) == '.')) {
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }

    public boolean inAbpWhiteList(String url) {
        String host = this.extractHost(url);
        return matchesHost(this.abpWhiteList, host);
    }

    public boolean isFlagOneSet() {
        return (this.flag & 1) == 1;
    }

    public boolean inScriptWhiteList(String url) {
        String host = this.extractHost(url);
        return matchesHost(this.scriptWhiteList, host);
    }

    public boolean inSnifferWhiteList(String url) {
        String host = this.extractHost(url);
        return matchesHost(this.snifferWhiteList, host);
    }

    public boolean isFlagTwoSet() {
        return (this.flag & 2) == 2;
    }

    /**
     * A null store falls back to DefaultConfigStore; the engine ids depend on tag being set
     * beforehand.
     */
    public void load(@Nullable ConfigStore store) {
        if (store == null) {
            store = new DefaultConfigStore();
        }
        this.loadEnginePids(store);
        this.loadFlags(store);
        this.loadWhiteLists(store);
        this.initDns(store);
    }

    public void loadDefault() {
        this.load(null);
    }

    /** The override address is the setting's alone; without one no host is overridden. */
    public final void initDns(ConfigStore store) {
        DnsCache.getInstance().setOverrideIp(store.getString("dr_g", ""));
    }

    public final void loadFlags(ConfigStore store) {
        // The current flag is the default, so a missing key keeps the value an earlier load left,
        // not necessarily 2.
        this.flag = store.getInt("up", this.flag);
    }

    public final void loadEnginePids(ConfigStore store) {
        // The engine table spans 0..10000 and gives weight 0 to any engine not in "bd:sg:sm:tt".
        // With defaults sg:bd and 2:3, width is 2000, so sg owns (0,4000] and bd (4000,10000].
        String scer = store.getString("scer_cn", "2:3");
        String scek = store.getString("scek_cn", "sg:bd");
        SegmentTable snet = new SegmentTable(scek, "bd:sg:sm:tt", scer, 0, 10000);
        this.defaultSearchEngine = snet.findTextAt(this.tag);
        // Each engine's ids share that engine's interval; an engine absent from the table gets
        // range {0, 0}.
        this.baiduPid = this.resolvePid(store, "bdk", "bdr", "BAIDU_PID_1:BAIDU_PID_2", "3:2", snet.getRange("bd"));
        this.sougouPid = this.resolvePid(store, "sgk", "sgr", "SOGOU_PID_1:SOGOU_PID_2", "13:1", snet.getRange("sg"));
        // Null defaults, so these ids come only from stored values.
        this.shenmaPid = this.resolvePid(store, "smk", "smr", null, null, snet.getRange("sm"));
        this.toutiaoPid = this.resolvePid(store, "ttk", "ttr", null, null, snet.getRange("tt"));
        if (this.toutiaoPid != null) {
            String pid = this.toutiaoPid;
            // Splits at the first '&' (char 38): "abc&7" gives traffic_source=abc and
            // original_source=7. With no '&', or '&' at index 0, the whole id is used with
            // original_source 6.
            int index = pid.indexOf(38);
            String host;
            if (index > 0) {
                String a = this.toutiaoPid.substring(0, index);
                host = this.toutiaoPid.substring(index + 1);
                this.toutiaoPid = "&pd=synthesis&traffic_source=" + a + "&original_source=" + host + "&source=client";
            } else {
                this.toutiaoPid = "&pd=synthesis&traffic_source=" + this.toutiaoPid + "&original_source=6&source=client";
            }
        }

    }

    public final void loadWhiteLists(ConfigStore store) {
        // Each list is the stored comma-separated value, if any, followed by one built-in entry
        // decoded from a Base64 constant, so no list stays null. new String(bytes) uses the
        // platform default charset.
        String from = store.getString("wlb", "");
        String b = "NTJwag==";
        byte[] bytes = Base64.decode(b.getBytes(UTF8), 0);
        b = new String(bytes);
        if (from != null && !from.isEmpty()) {
            b = from + ',' + b;
        }

        this.abpWhiteList = this.splitToSet(b, ',');
        from = store.getString("wlr", "");
        b = "NTJwag==";
        bytes = Base64.decode(b.getBytes(UTF8), 0);
        b = new String(bytes);
        if (from != null && !from.isEmpty()) {
            b = from + ',' + b;
        }

        this.snifferWhiteList = this.splitToSet(b, ',');
        from = store.getString("wls", "");
        b = "di5xcS5jb20=";
        bytes = Base64.decode(b.getBytes(UTF8), 0);
        b = new String(bytes);
        if (from != null && !from.isEmpty()) {
            b = from + ',' + b;
        }

        this.scriptWhiteList = this.splitToSet(b, ',');
    }

    @Override
    public String toString() {
        int tag = this.tag;
        return "CloudConfig{tag=" + tag + ", defaultSearchEngine='" + this.defaultSearchEngine + '\'' + ", baiduPid='" + this.baiduPid + '\'' + ", sougouPid='" + this.sougouPid + '\'' + ", shenmaPid='" + this.shenmaPid + '\'' + ", toutiaoPid='" + this.toutiaoPid + '\'' + ", flag=" + this.flag + ", abpWhiteList=" + Arrays.toString(this.abpWhiteList) + ", snifferWhiteList=" + Arrays.toString(this.snifferWhiteList) + ", scriptWhiteList=" + Arrays.toString(this.scriptWhiteList) + '}';
    }

    /**
     * Folds any int into range, e.g. -12345 becomes 2345, then reloads from the default store
     * rather than a store passed to an earlier load.
     */
    public void setTag(int tag) {
        this.tag = Math.abs(tag) % 10000;
        this.loadDefault();
    }

    /**
     * Result order follows the HashSet, not the input. Null or empty input gives null. A piece
     * that is empty at the start or between separators is kept as "", while a trailing separator
     * adds nothing.
     */
    public final String[] splitToSet(@Nullable String str, char sep) {
        if (str != null && !str.isEmpty()) {
            Set<String> set = new HashSet<>();
            int len = str.length();
            int start = 0;

            for(int end; start < len; start = end + 1) {
                end = str.indexOf(sep, start);
                if (end < 0) {
                    end = len;
                }

                String a = str.substring(start, end).trim().toLowerCase(Locale.ROOT);
                set.add(a);
            }

            return set.toArray(new String[0]);
        } else {
            return null;
        }
    }
}
