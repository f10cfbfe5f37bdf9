/*
 * Holds one word with a priority, a reading and a note, and converts it to and from a SettingsData
 * record: priority maps to the record's id, reading to its title and note to its content. Equality
 * and hashCode use only the text; compareTo orders by text and puts null after any entry.
 */
package app.wordlist.store;

import app.settings.db.SettingsData;

/**
 * A word with a priority, a reading and a note; ordered and compared by its text.
 */
public class WordEntry implements Comparable<WordEntry> {
	public String text;
	public String note;
	public String reading;
	public int priority;

	public WordEntry(String text) {
		// -1000 is the priority given to a word that has no record.
		this(text, -1000, null, null);
	}

	public WordEntry(String text, int priority, String reading, String note) {
		this.text = text;
		this.priority = priority;
		this.reading = reading;
		this.note = note;
	}

	public static WordEntry fromRecord(String text, SettingsData data) {
		// A missing record yields a text-only entry with default priority.
		if (data == null) {
			return new WordEntry(text);
		}
		return new WordEntry(text, data.getId(), data.getTitle(), data.getContent());
	}

	@Override
	public int compareTo(WordEntry other) {
		// Any entry compares greater than null.
		if (other == null) {
			return 1;
		}
		if (this.text != null || other.getText() != null) {
			return this.text.compareTo(other.getText());
		}
		return 0;
	}

	public String getNote() {
		return note;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || WordEntry.class != obj.getClass()) {
			return false;
		}
		WordEntry entry = (WordEntry) obj;
		if (this.text != null) {
			return this.text.equals(entry.text);
		}
		return entry.text == null;
	}

	public String getReading() {
		return reading;
	}

	public int getPriority() {
		return priority;
	}

	public String getText() {
		return text;
	}

	@Override
	public int hashCode() {
		String str = this.text;
		return str != null ? str.hashCode() : 0;
	}

	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * The text itself is not written to the record; fromRecord receives it separately.
	 */
	public SettingsData toRecord() {
		return SettingsData.createCustom(getPriority(), getReading(), getNote());
	}
}
