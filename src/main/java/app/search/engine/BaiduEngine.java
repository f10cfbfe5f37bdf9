/*
 * Supplies Baidu search URLs for mobile and desktop, each ending at the word parameter. Both read
 * the Baidu pid from CloudConfig on every call instead of caching it.
 */
package app.search.engine;

import h.a.r.config.CloudConfig;

public class BaiduEngine implements SearchEngine {

    @Override
    public String getName() {
        return "baidu";
    }

    @Override
    public String getMobileSearchUrl() {
        String code = CloudConfig.getInstance().getBaiduPid();
        if (code != null && !code.isEmpty()) {
            return "https://m.baidu.com/s?from=" + code + "&word=";
        }
        return "https://m.baidu.com/s?word=";
    }

    @Override
    public String getDesktopSearchUrl() {
        String code = CloudConfig.getInstance().getBaiduPid();
        if (code != null && !code.isEmpty()) {
            return "https://www.baidu.com/s?from=" + code + "&word=";
        }
        return "https://www.baidu.com/s?word=";
    }
}
