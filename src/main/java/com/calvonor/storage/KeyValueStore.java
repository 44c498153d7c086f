/*
 * Wraps one SharedPreferences file for string and integer access and for bulk writes. Each write
 * uses its own Editor and commit, so it is persisted synchronously and the returned boolean
 * reports success. Reads go through getAll, so a key is found whatever type it was stored as and
 * is converted to what the caller asked for.
 */
package com.calvonor.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * A small wrapper over one SharedPreferences file. A null name means the app's default
 * preferences, where the settings screen writes.
 */
public class KeyValueStore {
	/**
	 * Chosen once in the constructor and shared by every method.
	 */
	private final SharedPreferences prefs;

	public KeyValueStore(Context context, String name) {
		if (name == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		} else {
			prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		}
	}

	/**
	 * Null when the key is absent; a value stored as another type comes back as its text.
	 */
	public String getString(String key) {
		// Reading through getAll avoids the ClassCastException that SharedPreferences.getString
		// throws for non-string values; a stored int 5 comes back as "5".
		Object value = prefs.getAll().get(key);
		if (value == null) return null;
		return value instanceof String ? (String) value : String.valueOf(value);
	}

	public String get(String key) {
		return getString(key);
	}

	public boolean put(String key, String value) {
		return prefs.edit().putString(key, value).commit();
	}

	public boolean putInt(String key, int value) {
		return prefs.edit().putInt(key, value).commit();
	}

	/**
	 * Integer.MIN_VALUE when the key is absent or holds no whole number.
	 */
	public int getInt(String key) {
		Object value = prefs.getAll().get(key);
		// Long and Float values are narrowed by intValue, so 3.9f gives 3 and a long beyond int
		// range wraps.
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value instanceof String) {
			try {
				// "12" parses to 12, but " 12" and "1.5" throw and give MIN_VALUE.
				return Integer.parseInt((String) value);
			} catch (NumberFormatException e) {
				return Integer.MIN_VALUE;
			}
		}
		// Absent keys and booleans end here, so a stored MIN_VALUE cannot be told apart from an
		// absent key.
		return Integer.MIN_VALUE;
	}

	/**
	 * A new map that the caller may change; changes are not written back.
	 */
	public Map<String, ?> getAll() {
		return new HashMap<String, Object>(prefs.getAll());
	}

	public boolean clear() {
		return prefs.edit().clear().commit();
	}

	/**
	 * Stores each value under its own type; a null value removes the key, and any other type is
	 * stored as its text.
	 */
	public boolean putAll(Map<String, Object> values) {
		// One editor serves every entry, so the single commit writes them all together.
		SharedPreferences.Editor editor = prefs.edit();
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();
			if (value == null) {
				editor.remove(key);
			} else if (value instanceof Boolean) {
				editor.putBoolean(key, (Boolean) value);
			} else if (value instanceof Integer) {
				editor.putInt(key, (Integer) value);
			} else if (value instanceof Long) {
				editor.putLong(key, (Long) value);
			} else if (value instanceof Float) {
				editor.putFloat(key, (Float) value);
			} else if (value instanceof String) {
				editor.putString(key, (String) value);
			} else {
				// A Double 1.5 is stored as "1.5": getString returns it, while getInt fails to
				// parse it and gives MIN_VALUE.
				editor.putString(key, String.valueOf(value));
			}
		}
		return editor.commit();
	}
}
