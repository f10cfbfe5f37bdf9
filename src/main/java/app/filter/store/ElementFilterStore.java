/*
 * Contract for a per-domain element-hiding store, where startLoading and finishLoading bracket
 * bulk changes.
 */
package app.filter.store;

import app.filter.rule.ElementHidingRule;

public interface ElementFilterStore {
    void addRule(ElementHidingRule rule);

    void clear();

    void finishLoading();

    String getHidingCss(String domain);

    void removeRule(ElementHidingRule rule);

    void startLoading();
}
