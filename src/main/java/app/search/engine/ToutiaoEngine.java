/*
 * Gives one so.toutiao.com search URL for both mobile and desktop, built on each call from the
 * Toutiao pid in CloudConfig.
 */
package app.search.engine;

import h.a.r.config.CloudConfig;

public class ToutiaoEngine implements SearchEngine {
    @Override
    public String getName() {
        return "toutiao";
    }

    @Override
    public String getMobileSearchUrl() {
        String pid = CloudConfig.getInstance().getToutiaoPid();
        // With a pid, the pid is appended after "keyword=%@". Without one, the URL ends at
        // keyword=.
        if (pid != null && !pid.isEmpty()) {
            return "https://so.toutiao.com/search?keyword=%@" + pid;
        }
        return "https://so.toutiao.com/search/?keyword=";
    }

    @Override
    public String getDesktopSearchUrl() {
        return getMobileSearchUrl();
    }
}
