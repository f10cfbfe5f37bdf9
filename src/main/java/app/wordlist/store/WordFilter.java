package app.wordlist.store;

import java.util.List;

/**
 * Keeps words in a whitelist (group 1) and a blacklist (group 0).
 */
public class WordFilter extends WordStore {
	/**
	 * Whitelist goes to group 1 and blacklist to group 0; both lists are normalized in place by
	 * setGroup.
	 */
	public WordFilter(List<String> whitelist, List<String> blacklist) {
		super();
		setGroup(whitelist, 1);
		setGroup(blacklist, 0);
	}

	/**
	 * Moving the entry drops it from every other group, so a word is never both whitelisted and
	 * blacklisted.
	 */
	public boolean addEntry(String text, boolean isBlacklist) {
		int group = isBlacklist ? 0 : 1;
		return moveToGroup(text, group);
	}

	public List<String> getWhitelist() {
		return getGroup(1);
	}

	public List<String> getBlacklist() {
		return getGroup(0);
	}

	public boolean containsEntry(String text, boolean defaultValue) {
		int group = defaultValue ? 0 : 1;
		// True when the word is in group 0, false when it is in group 1; a word in neither takes
		// the default.
		return findGroup(text, group) == 0;
	}
}
