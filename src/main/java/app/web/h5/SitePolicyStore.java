/*
 * Keeps an integer policy per origin string in one lazily created, process-wide instance. Null,
 * empty or unknown origins read as 0, so 0 doubles as the default. setPolicy and removePolicy
 * ignore null or empty origins, while hasPolicy rejects only null.
 */
package app.web.h5;

import java.util.HashMap;

public class SitePolicyStore {

    public static SitePolicyStore instance;

    public static SitePolicyStore getInstance() {
        if (instance == null) {
            instance = new SitePolicyStore();
        }
        return instance;
    }

    public final HashMap<String, Integer> policies;

    public SitePolicyStore() {
        policies = new HashMap<>();
    }

    public boolean hasPolicy(String origin) {
        return origin != null && policies.containsKey(origin);
    }

    public int getPolicy(String origin) {
        // The isEmpty checks only skip the map lookup; an empty map still yields 0.
        if (origin != null && !origin.isEmpty() && !policies.isEmpty()) {
            Integer policy = policies.get(origin);
            return policy == null ? 0 : policy.intValue();
        }
        return 0;
    }

    public void removePolicy(String origin) {
        if (origin != null && !origin.isEmpty() && !policies.isEmpty()) {
            policies.remove(origin);
        }
    }

    public void setPolicy(String origin, int policy) {
        if (origin != null && !origin.isEmpty()) {
            policies.put(origin, policy);
        }
    }

}
