package app.update;

import browser.engine.filter.rule.RuleList;
import f.a.a.e.f_2;

import java.util.List;

/**
 * Shared stateless mapper that exposes the subscription list as an Iterable so each entry can be
 * emitted on its own.
 */
public final class SubscriptionListMapper implements f_2<List<RuleList>, Iterable<RuleList>> {
    public static final SubscriptionListMapper instance = new SubscriptionListMapper();

    @Override public final Iterable<RuleList> a(List<RuleList> list) {
        return FilterSubscriptionUpdater.asIterable(list);
    }
}
