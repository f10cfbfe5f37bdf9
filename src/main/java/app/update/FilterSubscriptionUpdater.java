package app.update;

import app.settings2.SettingsStore2;
import app.filter.FilterEngine;
import app.log.CacheUtils;
import browser.engine.filter.rule.RuleList;
import f.a.a.b.k_2;
import java.util.List;
import l.a.a_2;

// A updater to automatically check for updating filter subscriptions
public class FilterSubscriptionUpdater implements UpdateTask {
    public final FilterEngine subscriptions;
    public final SettingsStore2 preferences;

    public FilterSubscriptionUpdater(SettingsStore2 preferences, FilterEngine subscriptions) {
        this.preferences = preferences;
        this.subscriptions = subscriptions;
    }

    /**
     * The check runs only when the interval is at least one hour (3600000 ms) and the last check
     * is older than now minus the interval. For example, with a 2 h interval, a check made 3 h ago
     * triggers a run.
     */
    @Override
    public k_2<UpdateResult> run() {
        long lastUpdated = preferences.getUpdateInterval("filter_subscriptions");
        long lastChecked = preferences.getLastUpdateTime("filter_subscriptions");
        long lastChecking = System.currentTimeMillis() - lastUpdated;
        if (lastUpdated >= 3600000L && lastChecked < lastChecking) {
            // Only enabled, named subscriptions that are not yet updated within the interval get
            // refreshed. The stamp is written when the whole stream completes.
            return f.a.a.b.p
                    .f(subscriptions::getSubscriptions)
                    .e(SubscriptionListMapper.instance)
                    .l(subscription -> subscription.isEnabled() && subscription.getName() != null && subscription.getLastUpdatedAt() < lastChecking)
                    .m(subscription -> updateSubscription(subscription))
                    .h(() -> {
                        stampUpdate();
                    });
        } else {
            return k_2.k();
        }
    }

    /**
     * The download runs on a background scheduler. A failed download yields an error result rather
     * than an exception.
     */
    public final k_2<UpdateResult> updateSubscription(RuleList subscription) {
        a_2.a("Updating filter subscription: %s", subscription.getName());
        return k_2.r(
                        () -> {
                            if (CacheUtils.downloadSubscription(subscription.getName(), subscription.getDownloadUrl())) {
                                CacheUtils.saveSubscription(subscription);
                                return UpdateResult.success("Update " + subscription.getName() + " done");
                            }
                            return UpdateResult.error("Unknown error, subscription: " + subscription.getName());
                        })
                .C(f.a.a.i.a_2.b());
    }

    /**
     * Re-saves the whole subscription list before stamping, so the check time also advances when
     * nothing was updated.
     */
    private void stampUpdate() {
        subscriptions.updateSubscriptions(subscriptions.getSubscriptions());
        preferences.setLastUpdateTime("filter_subscriptions", System.currentTimeMillis());
    }

    public static Iterable asIterable(List list) {
        return list;
    }
}
