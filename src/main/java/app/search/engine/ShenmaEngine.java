/*
 * Gives one sm.cn search URL for both mobile and desktop, rebuilt on every call from the Shenma
 * pid in CloudConfig.
 */
package app.search.engine;

import h.a.r.config.CloudConfig;

public class ShenmaEngine implements SearchEngine {
    @Override
    public String getName() {
        return "shenma";
    }

    @Override
    public String getMobileSearchUrl() {
        String pid = CloudConfig.getInstance().getShenmaPid();
        // A null or empty pid drops the from parameter, leaving the URL ending at q.
        if (pid != null && !pid.isEmpty()) {
            return "https://yz.m.sm.cn/s?from=" + pid + "&q=";
        }
        return "https://yz.m.sm.cn/s?q=";
    }

    @Override
    public String getDesktopSearchUrl() {
        return getMobileSearchUrl();
    }
}
