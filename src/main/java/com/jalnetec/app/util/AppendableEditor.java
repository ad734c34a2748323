package com.jalnetec.app.util;

import android.content.SharedPreferences;

import java.util.Hashtable;

/**
 * <code>AppendableEditor</code> edits shared preferences and can append text
 * to a string preference. Appends made before commit build on each other.
 */
public class AppendableEditor {

	private SharedPreferences preferences;

	private SharedPreferences.Editor editor;

	/** the values appended to since edit, by key */
	private Hashtable pending = new Hashtable();

	/**
	 * @param preferences the preferences to edit
	 */
	public AppendableEditor(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	/**
	 * Starts the edit.
	 */
	public void edit() {
		editor = preferences.edit();
		pending.clear();
	}

	/**
	 * Appends text to a string preference (an unset preference counts as
	 * empty).
	 * 
	 * @param key the preference
	 * @param text the text to append
	 */
	public void appendString(String key, String text) {
		String value = (String) pending.get(key);
		if (value == null) {
			value = preferences.getString(key, "");
		}
		value = value + text;
		pending.put(key, value);
		editor.putString(key, value);
	}

	/**
	 * Ends the edit, saving the changes.
	 * 
	 * @return true when the changes were saved
	 */
	public boolean commit() {
		boolean saved = editor.commit();
		editor = null;
		pending.clear();
		return saved;
	}
}
