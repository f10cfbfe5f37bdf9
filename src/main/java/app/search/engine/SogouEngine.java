/*
 * Builds Sogou search URLs from the pid in CloudConfig, read again on every call. Mobile uses the
 * wap host, with a bid parameter when a pid is set.
 */
package app.search.engine;

import h.a.r.config.CloudConfig;

public class SogouEngine implements SearchEngine {
    @Override
    public String getName() {
        return "sougou";
    }

    @Override
    public String getMobileSearchUrl() {
        String pid = CloudConfig.getInstance().getSougouPid();
        if (pid != null && !pid.isEmpty()) {
            return "https://wap.sogou.com/web/sl?bid=sogou-mobb-" + pid + "&keyword=";
        }
        return "https://wap.sogou.com/web/sl?keyword=";
    }

    @Override
    public String getDesktopSearchUrl() {
        String pid = CloudConfig.getInstance().getSougouPid();
        if (pid != null && !pid.isEmpty()) {
            return getMobileSearchUrl();
        }
        return "https://www.sogou.com/web?query=";
    }
}
