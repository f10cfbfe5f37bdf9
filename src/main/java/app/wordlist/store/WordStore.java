/*
 * Keeps normalized words in groups keyed by int in a SparseArray. Every lookup, move and removal
 * normalizes its input first, so " Foo " and "foo" are the same word. moveToGroup keeps a word in
 * one group only and keeps that group sorted, while setGroup loads a whole list at once. findGroup
 * reports which group holds a word, or a given default.
 */
package app.wordlist.store;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Normalized words kept in numbered groups.
 */
public class WordStore {
	/**
	 * Keys are group numbers; values are the mutable word lists.
	 */
	public final SparseArray<List<String>> buckets = new SparseArray<>();

	public final String normalizeWord(String word) {
		return WordNormalizer.normalize(word);
	}

	/**
	 * SparseArray keys are kept in ascending order, so the lowest-numbered group holding the word
	 * wins; for example, "Cat" found in groups 1 and 3 returns 1.
	 */
	public int findGroup(String word, int defaultGroup) {
		String normalized = normalizeWord(word);
		if (normalized == null || normalized.isEmpty()) {
			return defaultGroup;
		}
		int count = this.buckets.size();

		int i = 0;
		while (i < count) {
			int group = this.buckets.keyAt(i);
			List<String> words = this.buckets.get(group);
			if (words == null || !words.contains(normalized)) {
				i++;
			} else {
				return group;
			}
		}
		return defaultGroup;
	}

	/**
	 * Returns the stored list itself when present, or an immutable empty list for an unknown
	 * group.
	 */
	public List<String> getGroup(int position) {
		List<String> words = this.buckets.get(position);
		return words != null ? words : Collections.emptyList();
	}

	/**
	 * Returns true for any non-empty word, including one that is already in the target group.
	 */
	public boolean moveToGroup(String word, int group) {
		String normalized = normalizeWord(word);
		if (normalized == null || normalized.isEmpty()) {
			return false;
		}
		int count = this.buckets.size();

		// Drop the word from every other group first.
		for (int i = 0; i < count; i++) {
			int existingGroup = this.buckets.keyAt(i);
			if (existingGroup != group) {
				List<String> existing = this.buckets.get(existingGroup);
				if (existing != null) {
					existing.remove(normalized);
				}
			}
		}

		List<String> target = this.buckets.get(group);
		if (target == null) {
			target = new ArrayList<>();
			this.buckets.put(group, target);
		}
		// A word already in the target group is not added a second time.
		if (!target.contains(normalized)) {
			target.add(normalized);
			// The group is re-sorted after each insert, so it stays in natural string order.
			Collections.sort(target);
		}
		return true;
	}

	/**
	 * Removes the word from every group and returns true when at least one group held it.
	 */
	public boolean removeWord(String word) {
		String normalized = normalizeWord(word);
		if (normalized == null || normalized.isEmpty()) {
			return false;
		}
		word = normalizeWord(normalized);
		if (word != null) {
			if (word.isEmpty()) {
				return false;
			}
			int count = this.buckets.size();
			int modifiedGroups = 0;

			for (int i = 0; i < count; i++) {
				int group = this.buckets.keyAt(i);
				List<String> words = this.buckets.get(group);
				if (words != null && words.remove(word)) {
					modifiedGroups++;
				}
			}

			return modifiedGroups > 0;
		}
		return false;
	}

	/**
	 * Replaces every element of the caller's list with its normalized form, dropping elements that
	 * normalize to nothing, so that list is altered.
	 */
	public boolean setGroup(List<String> words, int group) {
		// Null or empty input changes nothing and returns false.
		if (words == null || words.isEmpty()) {
			return false;
		}
		for (int i = 0; i < words.size(); i++) {
			String word = words.get(i);
			String normalized = normalizeWord(word);
			if (normalized == null || normalized.isEmpty()) {
				words.remove(i);
				// Steps back so the element that shifted into this slot is checked too.
				i--;
			} else {
				words.set(i, normalized);
			}
		}

		List<String> existing = this.buckets.get(group);
		if (existing != null && !existing.isEmpty()) {
			// Merging through a HashSet drops duplicates and order; false means every word was
			// already present.
			Set<String> combined = new HashSet<>(existing);
			combined.addAll(words);
			if (combined.size() == existing.size()) {
				return false;
			}
			this.buckets.put(group, new ArrayList<>(combined));
			return true;
		}
		// With no earlier words, the caller's list is stored as is, in its given order.
		this.buckets.put(group, words);
		return true;
	}
}
