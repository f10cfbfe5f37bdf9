/*
 * Indexes element-hiding selectors by domain and joins those that apply to a page into one CSS
 * rule that hides them. Generic selectors sit under the empty key read by getGenericSelectors, and
 * exceptions sit under the domain prefixed with '~'. Between startLoading and finishLoading, edits
 * go to mutable sets in pendingRules while compiledRules is empty, so lookups in that window find
 * nothing. Outside that window, each add or remove rebuilds the domain's array in place.
 */
package app.filter.store;

import android.util.Pair;

import app.filter.rule.ElementHidingRule;
import app.log.CacheUtils;
import app.log.Logger2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ElementHidingSet implements ElementFilterStore {
    public static final String TAG = "b";

    public final Map<String, String[]> compiledRules = new HashMap<>();

    /**
     * Non-null only while loading.
     */
    public Map<String, Set<String>> pendingRules = null;

    /**
     * Does nothing when not loading, and an empty pending map just ends loading. Each set becomes
     * a new array that overwrites any entry for the same key.
     */
    @Override
    public void finishLoading() {
        if (pendingRules == null) {
            return;
        }
        if (pendingRules.isEmpty()) {
            pendingRules = null;
            return;
        }
        for (Map.Entry<String, Set<String>> entry : pendingRules.entrySet()) {
            compiledRules.put(entry.getKey(), entry.getValue().toArray(new String[0]));
        }
        pendingRules.clear();
        pendingRules = null;
        Logger2.info(TAG, "load element filter done, total size: " + getRuleCount());
    }

    /**
     * A repeated call while already loading returns early and keeps the pending data. Otherwise
     * every compiled array is copied into a set before compiledRules is emptied, so no selector is
     * lost.
     */
    @Override
    public void startLoading() {
        if (pendingRules != null) {
            return;
        }
        pendingRules = new HashMap<>();
        if (compiledRules.isEmpty()) {
            return;
        }
        for (Map.Entry<String, String[]> entry : compiledRules.entrySet()) {
            pendingRules.put(entry.getKey(), new HashSet<>(Arrays.asList(entry.getValue())));
        }
        compiledRules.clear();
    }

    /**
     * A '~'-prefixed domain is stored under its own key, which collectSelectors reads as an
     * exception. The length check counts the '~', so '~ab' is kept.
     */
    @Override
    public void addRule(ElementHidingRule rule) {
        if ((rule.getDomains() == null) || rule.getDomains().length == 0) {
            addGenericSelector(rule.getSelector());
        } else {
            for (String domain : rule.getDomains()) {
                // skip too short domains.
                if ((domain != null) && (domain.length() > 2)) {
                    addPendingSelector(rule.getSelector(), domain);
                }
            }
        }
    }

    @Override
    public void clear() {
        compiledRules.clear();
    }

    /**
     * For the selectors .ad and #top this returns ".ad,#top{display: none !important}", in set
     * order. It returns null when nothing applies.
     */
    @Override
    public String getHidingCss(String domain) {
        Set<String> set = getHidingSelectors(domain);
        if ((set == null) || set.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String selector : set) {
            sb.append(selector).append(',');
        }
        // remove last unnecessary comma and append display: none css
        sb.deleteCharAt(sb.length() - 1);
        sb.append("{display: none !important}");
        return sb.toString();
    }

    @Override
    public void removeRule(ElementHidingRule rule) {
        if ((rule.getDomains() == null) || rule.getDomains().length == 0) {
            removeGenericSelector(rule.getSelector());
        } else {
            for (String domain : rule.getDomains()) {
                // skip too short domains.
                if ((domain != null) && (domain.length() > 2)) {
                    removeSelector(rule.getSelector(), domain);
                }
            }
        }
    }

    /**
     * Domain-specific selectors go first in the merged LinkedHashSet. When only one side exists,
     * that set is returned without copying.
     */
    public final Set<String> getHidingSelectors(String domain) {
        Pair<Set<String>, Set<String>> pair = collectSelectors(domain);
        if (pair == null) {
            return null;
        }
        if (pair.first == null) {
            return pair.second;
        }
        if (pair.second == null) {
            return pair.first;
        }
        // both domain specific and generic rules
        Set<String> set = new LinkedHashSet<>();
        set.addAll(pair.first);
        set.addAll(pair.second);
        return set;
    }

    // Returns domain specific rules at first part and generic rules at second part.
    public final Pair<Set<String>, Set<String>> collectSelectors(String domain) {
        String[] da1 = getSelectors(domain);
        String parentDomain = CacheUtils.getParentDomain(domain);
        // The parent is looked up only when CacheUtils returns a different string, which avoids
        // reading the same key twice.
        String[] da2 = !domain.equals(parentDomain) ? getSelectors(parentDomain) : null;
        String[] dag = getGenericSelectors();
        if (((da1 == null) || (da1.length == 0))
                && ((da2 == null) || (da2.length == 0))
                && ((dag == null) || (dag.length == 0))) {
            return null;
        }
        // Exception lists remove their selectors from both the specific and the generic sets. With
        // example.com→[.ad], generic→[.ad,.top], ~example.com→[.top] and no parent entries, the
        // result is ({.ad},{.ad}).
        String[] ea1 = getSelectors("~" + domain);
        String[] ea2 = !domain.equals(parentDomain) ? getSelectors("~" + parentDomain) : null;
        Set<String> domainSet = new HashSet<>(), generalSet = new HashSet<>();
        // collect domain specific
        if (da1 != null) {
            domainSet.addAll(Arrays.asList(da1));
        }
        if (da2 != null) {
            domainSet.addAll(Arrays.asList(da2));
        }
        // collect general
        if (dag != null) {
            generalSet.addAll(Arrays.asList(dag));
        }
        // collect exception
        if (ea1 != null) {
            for (String selector : ea1) {
                domainSet.remove(selector);
                generalSet.remove(selector);
            }
        }
        if (ea2 != null) {
            for (String selector : ea2) {
                domainSet.remove(selector);
                generalSet.remove(selector);
            }
        }
        // Empty sets become null so that getHidingSelectors can tell which side is present.
        if (domainSet.isEmpty()) {
            domainSet = null;
        }
        if (generalSet.isEmpty()) {
            generalSet = null;
        }
        if ((domainSet == null) && (generalSet == null)) {
            return null;
        }
        return new Pair<>(domainSet, generalSet);
    }

    public final String[] getSelectors(String domain) {
        return compiledRules.get(domain);
    }

    public final String[] getGenericSelectors() {
        return getSelectors("");
    }

    /**
     * While loading, the selector joins the domain's pending set, which is created on first use.
     * Otherwise the array is copied into a set, the selector is added and a new array is stored,
     * so adding a duplicate leaves the contents unchanged. A null domain means generic.
     */
    public final void addPendingSelector(String selector, String domain) {
        if ((selector == null) || selector.isEmpty()) {
            return;
        }
        if (domain == null) {
            domain = "";
        }
        Set<String> set;
        if (pendingRules != null) {
            set = pendingRules.get(domain);
            if (set == null) {
                set = new HashSet<>();
                pendingRules.put(domain, set);
            }
        } else {
            String[] array = compiledRules.get(domain);
            List<String> temp = (array != null) ? Arrays.asList(array) : new ArrayList<>();
            set = new HashSet<>(temp);
        }
        set.add(selector);
        if (pendingRules == null) {
            compiledRules.put(domain, set.toArray(new String[0]));
        }
    }

    public final void addGenericSelector(String selector) {
        addPendingSelector(selector, "");
    }

    /**
     * When a domain loses its last selector, its key is dropped from whichever map is active.
     * Unknown domains are ignored.
     */
    public final void removeSelector(String selector, String domain) {
        if ((selector == null) || selector.isEmpty()) {
            return;
        }
        if (domain == null) {
            domain = "";
        }
        Set<String> set;
        if (pendingRules != null) {
            set = pendingRules.get(domain);
            if (set == null) {
                return;
            }
        } else {
            String[] array = compiledRules.get(domain);
            if (array == null) {
                return;
            }
            set = new HashSet<>(Arrays.asList(array));
        }
        set.remove(selector);
        if (set.isEmpty()) {
            if (pendingRules != null) {
                pendingRules.remove(domain);
            } else {
                compiledRules.remove(domain);
            }
        } else if (pendingRules == null) {
            compiledRules.put(domain, set.toArray(new String[0]));
        }
    }

    public final void removeGenericSelector(String selector) {
        removeSelector(selector, "");
    }

    /**
     * Counts keys (domains, '~' keys and the generic key), not selectors. It returns zero while
     * loading.
     */
    public int getRuleCount() {
        return compiledRules.size();
    }
}
