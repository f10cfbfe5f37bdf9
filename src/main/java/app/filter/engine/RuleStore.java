package app.filter.engine;

import app.filter.rule.Item;

import java.util.List;

/**
 * Editable rule storage: read and write the raw text, add, remove or find one rule by its raw
 * line, and get the parsed rules.
 */
public interface RuleStore {
    List<Item> getRules();
    String getPath();
    String readRaw();
    Item removeRule(String rawString);
    Item findRule(String rawString);
    Item addRule(String rawString);
    boolean writeRaw(String rawString);
}
