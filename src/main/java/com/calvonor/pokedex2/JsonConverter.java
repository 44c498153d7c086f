/*
 * Zips parallel key and value arrays into one PTDictionary by position; the class holds no state
 * and cannot be instantiated.
 */
package com.calvonor.pokedex2;

import com.calvonor.pokedex2.PKJSONSerializer.PTDictionary;

/**
 * Builds the dictionaries that the list screens pass around, such as a {"title", "array"}
 * section, from parallel arrays of keys and values.
 */
public final class JsonConverter {

	private JsonConverter() { }

	/**
	 * Puts keys[i] -> values[i]. Pairs beyond the shorter array are left out.
	 */
	public static PTDictionary zipToDictionary(String[] keys, Object[] values) {
		// With 3 keys and 2 values, n is 2 and the third key is dropped; two empty arrays give an
		// empty dictionary.
		int n = Math.min(keys.length, values.length);
		PTDictionary dict = new PTDictionary(n);
		for (int i = 0; i < n; i++) {
			dict.put(keys[i], values[i]);
		}
		return dict;
	}
}
