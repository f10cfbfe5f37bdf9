/*
 * Refreshes filter subscriptions whose download is older than a configured interval, at most once
 * per interval. run() checks the interval and the last run time, then loads the subscriptions,
 * refreshes each stale one on the io scheduler and emits one UpdateResult per subscription. When
 * all have finished, stampUpdate() hands the list back to the FilterEngine, stores the rule count
 * and records the run time.
 */
package app.update;

import app.settings2.SettingsStore2;
import app.filter.FilterEngine;
import app.log.CacheUtils;
import app.filter.rule.RuleList;
import io.reactivex.rxjava3.core.Observable;
import java.util.List;
import timber.log.Timber;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

// A updater to automatically check for updating filter subscriptions
public class FilterSubscriptionUpdater implements UpdateTask {
    public final FilterEngine subscriptions;
    public final SettingsStore2 preferences;

    public FilterSubscriptionUpdater(SettingsStore2 preferences, FilterEngine subscriptions) {
        this.preferences = preferences;
        this.subscriptions = subscriptions;
    }

    @Override
    public Observable<UpdateResult> run() {
        long lastUpdated = preferences.getInterval("filter_subscriptions");
        long lastChecked = preferences.getLastUpdateTime("filter_subscriptions");
        long lastChecking = System.currentTimeMillis() - lastUpdated;
        // lastUpdated holds the interval in ms, and lastChecking is now minus that interval.
        // Example: a 24 h interval (86400000) runs only if the last stamp is more than 24 h old,
        // and any interval under one hour (3600000) disables updates.
        if (lastUpdated >= 3600000L && lastChecked < lastChecking) {
            // flatMap merges results in completion order, not list order. An exception in any
            // update ends the stream with an error, so doOnComplete and the stamp are skipped.
            return Single
                    .fromCallable(subscriptions::getSubscriptions)
                    .flattenAsObservable(SubscriptionListMapper.instance)
                    .filter(subscription -> subscription.isEnabled() && subscription.getPath() != null && subscription.getLastUpdatedAt() < lastChecking)
                    .flatMap(subscription -> updateSubscription(subscription))
                    .doOnComplete(() -> {
                        stampUpdate();
                    });
        } else {
            return Observable.empty();
        }
    }

    public final Observable<UpdateResult> updateSubscription(RuleList subscription) {
        Timber.d("Updating filter subscription: %s", subscription.getUrl());
        return Observable.fromCallable(
                        () -> {
                            if (CacheUtils.refresh(subscription.getUrl(), subscription.getPath())) {
                                CacheUtils.update(subscription);
                                return UpdateResult.success("Update " + subscription.getUrl() + " done");
                            }
                            return UpdateResult.error("Unknown error, subscription: " + subscription.getUrl());
                        })
                .subscribeOn(Schedulers.io());
    }

    private void stampUpdate() {
        subscriptions.updateSubscriptions(subscriptions.getSubscriptions());
        preferences.setFilterCount(subscriptions.getRuleCount());
        preferences.setLastUpdateTime("filter_subscriptions", System.currentTimeMillis());
    }

    public static Iterable asIterable(List list) {
        return list;
    }
}
