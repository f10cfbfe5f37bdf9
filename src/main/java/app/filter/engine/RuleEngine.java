/*
 * Contract for a filtering engine: it edits rules, manages rule sources, and matches requests,
 * plain URLs and page URLs against the loaded rules.
 */
package app.filter.engine;

import android.webkit.WebResourceRequest;

import app.filter.rule.Item;
import app.filter.rule.NetworkRule;
import app.filter.rule.RuleList;

import java.util.List;

public interface RuleEngine {
    boolean addRules(List<RuleList> items);
    /**
     * The implementation treats the second argument as the page URL.
     */
    NetworkRule matchRequest(WebResourceRequest request, String host);
    String getRawText();
    boolean isUnsaved();
    boolean removeRule(String rawString);
    List<RuleList> getSources();
    String matchDomain(String host);
    void reload();
    Item findRule(String rawString);
    boolean saveRules(List<RuleList> options);
    NetworkRule matchUrl(String requestUrl, String pageUrl);
    boolean setUseAllowList(boolean onOff);
    boolean addRule(String rawString);
    boolean writeRaw(String rawString);
    String getPath();
}
