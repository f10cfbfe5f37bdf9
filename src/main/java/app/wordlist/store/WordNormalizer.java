/*
 * Trims and lower-cases with the root locale; null or empty gives null.
 */
package app.wordlist.store;

import java.util.Locale;

public class WordNormalizer {
	public static String normalize(String word) {
		if (word == null || word.isEmpty()) {
			return null;
		}
		return word.trim().toLowerCase(Locale.ROOT);
	}
}
