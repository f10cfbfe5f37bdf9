/*
 * Holds network rules for URL matching. Plain '|domain^' rules go into domainAnchors. Every other
 * rule is stored in exceptionFilters or blockingFilters under one token from CacheUtils.getTokens,
 * and matchRequest slides a five-character window over the URL to look those tokens up.
 * startLoading moves the stored rules into pendingFilters, and finishLoading redistributes them
 * under keys chosen by CacheUtils.findMatchingKey. In between, adds and removes touch only
 * pendingFilters, unless the rule is a domain anchor.
 */
package app.filter.store;

import app.filter.rule.NetworkRule;
import app.log.CacheUtils;
import app.log.Logger2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class RequestFilterSet implements RequestFilterStore {

    public static final String TAG = "c";

    /**
     * Token to rule. Each token holds at most one rule, so a rule sharing a token has to use
     * another of its tokens.
     */
    public final Map<String, NetworkRule> blockingFilters = new HashMap<>();
    public final Map<String, NetworkRule> exceptionFilters = new HashMap<>();
    /**
     * Bare domains, matched by exact domain or parent domain without scanning the URL.
     */
    public final Set<String> domainAnchors = new HashSet<>();

    public Set<NetworkRule> pendingFilters = null;

    /**
     * Rules for which findMatchingKey returns null are not put back into either map. Keys are
     * chosen against the map's current key set, which grows as this loop fills it.
     */
    @Override
    public void finishLoading() {
        if (pendingFilters == null) {
            return;
        }
        if (pendingFilters.isEmpty()) {
            pendingFilters = null;
            return;
        }
        Logger2.info(TAG, "temp request filter total size: " + pendingFilters.size());
        for (NetworkRule rule : pendingFilters) {
            Map<String, NetworkRule> set;
            String key;
            if (rule.isException()) {
                key = CacheUtils.findMatchingKey(rule.getPattern(), exceptionFilters.keySet());
                if (key == null) {
                    continue;
                }
                set = exceptionFilters;
            } else {
                key = CacheUtils.findMatchingKey(rule.getPattern(), blockingFilters.keySet());
                if (key == null) {
                    continue;
                }
                set = blockingFilters;
            }
            set.put(key, rule);
        }
        pendingFilters.clear();
        pendingFilters = null;
        Logger2.info(TAG, "load request filter done, total size: " + getRuleCount());
    }

    /**
     * Exceptions are queued before blocking rules in a LinkedHashSet, so finishLoading handles
     * them in that order and equal rules collapse into one.
     */
    @Override
    public void startLoading() {
        if (pendingFilters != null) {
            return;
        }
        pendingFilters = new LinkedHashSet<>();
        if (!exceptionFilters.isEmpty()) {
            pendingFilters.addAll(exceptionFilters.values());
            exceptionFilters.clear();
        }
        if (!blockingFilters.isEmpty()) {
            pendingFilters.addAll(blockingFilters.values());
            blockingFilters.clear();
        }
    }

    /**
     * Uses the same routes as addRule: anchors by domain, pending rules by equals, and otherwise
     * the first token slot that holds an equal rule.
     */
    @Override
    public void removeRule(NetworkRule rule) {
        String domain = extractDomainAnchor(rule);
        if (domain != null) {
            domainAnchors.remove(domain);
            return;
        }
        if (pendingFilters != null) {
            pendingFilters.remove(rule);
            return;
        }
        String[] tokens = CacheUtils.getTokens(rule.getPattern());
        if ((tokens == null) || (tokens.length == 0)) {
            return;
        }
        for (String token : tokens) {
            Map<String, NetworkRule> set = rule.isException() ? exceptionFilters : blockingFilters;
            NetworkRule existRule = set.get(token);
            if ((existRule != null) && existRule.equals(rule)) {
                set.remove(token);
                return;
            }
        }
    }

    @Override
    public void clear() {
        exceptionFilters.clear();
        blockingFilters.clear();
        domainAnchors.clear();
    }

    /**
     * The first pass returns if an equal rule already sits under any token. The second pass stores
     * the rule under its first free token. If every token is taken, or there are no tokens, the
     * rule is not stored.
     */
    @Override
    public void addRule(NetworkRule rule) {
        // try the single domain rule optimization, rule format: "|domain^"
        String domain = extractDomainAnchor(rule);
        if (domain != null) {
            domainAnchors.add(domain);
            return;
        }
        // enqueue for lazy load.
        if (pendingFilters != null) {
            pendingFilters.add(rule);
            return;
        }
        String[] tokens = CacheUtils.getTokens(rule.getPattern());
        if ((tokens == null) || (tokens.length == 0)) {
            return;
        }
        for (String token : tokens) {
            Map<String, NetworkRule> set = rule.isException() ? exceptionFilters : blockingFilters;
            NetworkRule existRule = set.get(token);
            if ((existRule != null) && existRule.equals(rule)) {
                return;
            }
        }
        for (String token : tokens) {
            if (rule.isException()) {
                NetworkRule existRule = exceptionFilters.get(token);
                if (existRule == null) {
                    exceptionFilters.put(token, rule);
                    return;
                }
            } else {
                NetworkRule existRule = blockingFilters.get(token);
                if (existRule == null) {
                    blockingFilters.put(token, rule);
                    return;
                }
            }
        }
    }

    @Override
    public NetworkRule matchRequest(String url, int requestType, String pageUrl) {
        String domain = CacheUtils.getDomain(url);
        String fromDomain = CacheUtils.getDomain(pageUrl);
        boolean is3rdParty = CacheUtils.isThirdParty(domain, fromDomain);
        int index = url.indexOf("://");
        if (index < 0) {
            index = -1;
        } else {
            index += 2;
        }
        int max = url.length() - 5;
        int blockingChecks = 0;
        NetworkRule result;
        if (domainAnchors.contains(domain)) {
            result = new NetworkRule("|" + domain + "^");
        } else {
            result = null;
        }
        String parent = CacheUtils.getParentDomain(domain);
        if (!parent.equals(domain) && domainAnchors.contains(parent)) {
            result = new NetworkRule("|" + parent + "^");
        }
        // scan the 5-char tokens after the scheme, at most 32 blocking rule checks
        while (++index <= max && blockingChecks < 32) {
            String token = url.substring(index, index + 5);
            // exception rules are important than plain rules
            NetworkRule exceptionRule = exceptionFilters.get(token);
            if (exceptionRule != null && exceptionRule.matches(url, fromDomain, requestType, is3rdParty)) {
                return exceptionRule;
            }
            if (result == null) {
                result = blockingFilters.get(token);
                if (result != null) {
                    ++blockingChecks;
                    if (!result.matches(url, fromDomain, requestType, is3rdParty)) {
                        result = null;
                    }
                }
            }
        }
        return result;
    }

    // only accepts a plain single domain pattern like "|domain^"
    public final String extractDomainAnchor(NetworkRule rule) {
        // Option bits, a domain list, or a pattern shorter than three characters rule out the
        // shortcut.
        if (((rule.getOptions() != 0) || (rule.getDomains() != null))
                || (rule.getPattern() == null) || (rule.getPattern().length() < 3)) {
            return null;
        }
        String pattern = rule.getPattern();
        String domain = null;
        int length = pattern.length();
        // "|ads.example.com^" yields "ads.example.com". "|localhost^" (no dot), "|a..b^" (adjacent
        // dots) and any character besides ASCII letters, digits, '-' and '.' yield null.
        if ((pattern.charAt(0) == '|') && (pattern.charAt(length - 1) == '^')
                && (pattern.charAt(1) != '.') && (pattern.charAt(length - 2) != '.')) {
            int i, dots = -1;
            // length is decremented so that the loop and the substring below both stop before '^'.
            for (i = 1, --length; i < length; ++i) {
                char c = pattern.charAt(i);
                if (c == '.') {
                    if (dots == (i - 1)) {
                        return null;
                    }
                    dots = i;
                } else if (!(((c >= 'A') && (c <= 'Z')) || ((c >= 'a') && (c <= 'z')))
                        && !((c >= '0') && (c <= '9')) && c != '-') {
                    return null;
                }
            }
            if (dots >= 0) {
                domain = pattern.substring(1, length);
            }
        }
        return domain;
    }

    /**
     * pendingFilters is not counted.
     */
    public int getRuleCount() {
        return blockingFilters.size() + exceptionFilters.size() + domainAnchors.size();
    }
}
