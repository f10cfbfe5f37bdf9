package app.filter.engine;

import app.filter.rule.Item;

import java.util.List;

/**
 * Supplies rule items, which the engine indexes only while its allow-list flag is set.
 */
public interface RuleProvider {
    List<Item> getRules();
}
