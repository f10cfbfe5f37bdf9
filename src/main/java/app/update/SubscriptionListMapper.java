/*
 * Adapts the List of RuleList from FilterEngine.getSubscriptions to the Iterable that
 * flattenAsObservable needs. One instance is shared because it keeps no state.
 */
package app.update;

import app.filter.rule.RuleList;
import io.reactivex.rxjava3.functions.Function;

import java.util.List;

public final class SubscriptionListMapper implements Function<List<RuleList>, Iterable<RuleList>> {
    public static final SubscriptionListMapper instance = new SubscriptionListMapper();

    @Override public final Iterable<RuleList> apply(List<RuleList> list) {
        return FilterSubscriptionUpdater.asIterable(list);
    }
}
