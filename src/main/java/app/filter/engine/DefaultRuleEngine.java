/*
 * Combines three rule sources into two lookup indexes, one for network rules and one for element
 * hiding rules, and answers filtering queries from them. reload clears both indexes and refills
 * them in a fixed order: the file store, then the allow list when it is enabled, then the rule
 * group. Single-rule edits go through the file store and patch the indexes at once. Bulk list
 * changes, raw text writes and allow-list toggles reach the indexes only at the next reload. While
 * the shared updating flag is set, matching returns null and single-rule edits are refused.
 */
package app.filter.engine;

import android.webkit.WebResourceRequest;

import app.filter.rule.ElementHidingRule;
import app.filter.rule.Item;
import app.filter.rule.NetworkRule;
import app.filter.rule.RuleList;
import app.filter.store.ElementFilterStore;
import app.filter.store.ElementHidingSet;
import app.filter.store.RequestFilterSet;
import app.filter.store.RequestFilterStore;
import app.log.CacheUtils;

import java.util.List;

public class DefaultRuleEngine implements RuleEngine {

    public final RuleGroup remoteStore;
    public final RuleStore fileStore;
    public final RuleProvider allowList;

    /**
     * Set only for the span of reload.
     */
    public boolean updating = false;
    public boolean useAllowList;

    /**
     * Cleared on every reload and every single-rule edit, and whenever the allow-list flag
     * actually changes.
     */
    public String lastMatch = null;
    public String lastInput = null;

    public final RequestFilterStore urlRules;
    public final ElementFilterStore domainRules;

    public DefaultRuleEngine(RuleProvider defaultList, RuleStore fileStore,
                             RuleGroup remoteStore, boolean useAllowList) {
        this.allowList = defaultList;
        this.fileStore = fileStore;
        this.remoteStore = remoteStore;
        this.useAllowList = useAllowList;
        this.urlRules = new RequestFilterSet();
        this.domainRules = new ElementHidingSet();
    }

    /**
     * Sends a parsed item to the index for its type. A null item, or an item of any other type, is
     * dropped without error.
     */
    public final void indexRule(Item rule) {
        if (rule == null) {
            return;
        }
        if (rule instanceof ElementHidingRule) {
            domainRules.addRule((ElementHidingRule) rule);
        } else if (rule instanceof NetworkRule) {
            urlRules.addRule((NetworkRule) rule);
        }
    }

    @Override
    public boolean addRules(List<RuleList> list) {
        return remoteStore.addRules(list);
    }

    @Override
    public String getPath() {
        return fileStore.getPath();
    }

    @Override
    public boolean writeRaw(String rawString) {
        return fileStore.writeRaw(rawString);
    }

    @Override
    public void reload() {
        lastMatch = null;
        updating = true;
        urlRules.clear();
        urlRules.startLoading();
        domainRules.clear();
        domainRules.startLoading();
        addEachRule(fileStore.getRules());
        if (useAllowList) {
            addEachRule(allowList.getRules());
        }
        addEachRule(remoteStore.getRules());
        urlRules.finishLoading();
        domainRules.finishLoading();
        updating = false;
    }
    /**
     * Returns false when the flag already has the requested value. The indexes are left as they
     * are, so the new setting shows in matching only after reload.
     */
    @Override
    public boolean setUseAllowList(boolean onOff) {
        if (useAllowList == onOff) {
            return false;
        }
        useAllowList = onOff;
        lastMatch = null;
        return true;
    }

    @Override
    public boolean isUnsaved() {
        return remoteStore.isUnsaved();
    }

    @Override
    public String getRawText() {
        return fileStore.readRaw();
    }

    @Override
    public Item findRule(String rawString) {
        return fileStore.findRule(rawString);
    }

    @Override
    public boolean removeRule(String rawString) {
        // Refused during reload, so the index cannot be edited while it is being refilled.
        if (updating) return false;
        lastMatch = null;

        Item rule = fileStore.removeRule(rawString);
        if (rule == null) {
            return false;
        }

        // The index entry is removed only when the file store found and removed the rule.
        if (rule instanceof NetworkRule) {
            urlRules.removeRule((NetworkRule) rule);
        } else if (rule instanceof ElementHidingRule) {
            domainRules.removeRule((ElementHidingRule) rule);
        }
        return true;
    }

    @Override
    public boolean saveRules(List<RuleList> list) {
        return remoteStore.saveRules(list);
    }

    @Override
    public List<RuleList> getSources() {
        return remoteStore.getSources();
    }

    /**
     * A rule is indexed only when the file store accepted it. The store rejects invalid lines,
     * comment lines and duplicates.
     */
    @Override
    public boolean addRule(String rawString) {
        if (updating) return false;
        lastMatch = null;

        Item rule = fileStore.addRule(rawString);
        if (rule != null) {
            indexRule(rule);
        }
        return rule != null;
    }

    @Override
    public String matchDomain(String url) {
        // Only the host part of the URL is looked up. A URL whose host cannot be extracted, or
        // whose host is empty, yields null.
        if (updating || url == null) return null;
        String host = CacheUtils.getHost(url);
        if (host == null || host.isEmpty()) return null;
        return domainRules.getHidingCss(host);
    }

    @Override
    public NetworkRule matchRequest(WebResourceRequest request, String pageUrl) {
        return request == null || request.getUrl() == null ? null :
                matchNetwork(request.getUrl().toString(), CacheUtils.getRequestType(request, pageUrl), pageUrl);
    }

    @Override
    public NetworkRule matchUrl(String requestUrl, String pageUrl) {
        // A null or empty URL yields null. Otherwise the type is derived from the URL string and
        // the page URL.
        return requestUrl != null && !requestUrl.isEmpty() ?
            matchNetwork(requestUrl, CacheUtils.getUrlRequestType(requestUrl, pageUrl), pageUrl) : null;
    }

    public final void addEachRule(List<Item> rules) {
        for (Item rule: rules) {
            indexRule(rule);
        }
    }

    /**
     * url must be non-null, because isEmpty is called on it. Both public matchers check for null
     * before they call this.
     */
    public final NetworkRule matchNetwork(String url, int type, String pageUrl) {
        if (updating || url.isEmpty()) return null;
        return urlRules.matchRequest(url, type, pageUrl);
    }
}
