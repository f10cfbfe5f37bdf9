package app.filter.store;

import app.filter.rule.NetworkRule;

/**
 * Store of network rules; rules added between startLoading and finishLoading are batched.
 */
public interface RequestFilterStore {
    void addRule(NetworkRule rule);

    void clear();

    void finishLoading();

    NetworkRule matchRequest(String url, int type, String pageUrl);

    void removeRule(NetworkRule rule);

    void startLoading();
}
