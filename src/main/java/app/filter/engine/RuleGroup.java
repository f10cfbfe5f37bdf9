package app.filter.engine;

import app.filter.rule.Item;
import app.filter.rule.RuleList;

import java.util.List;

/**
 * A group of rule lists that can be added, saved and flattened into items.
 */
public interface RuleGroup {
    boolean isUnsaved();
    boolean saveRules(List<RuleList> options);
    List<RuleList> getSources();
    boolean addRules(List<RuleList> items);
    List<Item> getRules();
}
