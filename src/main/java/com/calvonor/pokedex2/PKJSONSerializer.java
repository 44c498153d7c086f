/*
 * Loads the native pokedex2 library when the class is initialised and exposes its functions, which
 * read data files into PTDictionary and PTArray, the plain map and list types the app casts values
 * to. init takes the asset manager, a data directory and a file suffix; deinit is its counterpart.
 */
package com.calvonor.pokedex2;

import android.content.res.AssetManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public final class PKJSONSerializer
{
	static {
        System.loadLibrary("pokedex2");
    }
	
	public static class PTArray extends ArrayList {

		public PTArray() {
			super();
		}
		
		public PTArray(final Collection<Object> c) {
			super(c);
		}
		
		public PTArray(final int k) {
			super(k);
		}
		
		@Override
		public boolean add(final Object object) {
			return super.add(object);
		}
		
		/**
		 * Puts the delimiter only between elements, so [a, b, c] with ", " gives "a, b, c", and an
		 * empty array gives "".
		 */
		public String join(final String delimiter) {
			StringBuilder sb = new StringBuilder();
			boolean started = false;
			for (final Object o : this) {
				if (!started) {
					started = true;
				} else {
					sb.append(delimiter);
				}
				sb.append(o.toString());
			}
			return sb.toString();
		}
	}
	
	public static class PTDictionary extends HashMap<String, Object> {

		public PTDictionary() {
			super();
		}
		
		public PTDictionary(final int bucket) {
			super(bucket);
		}
		
		public PTDictionary(final PTDictionary dict) {
			super(dict);
		}
		
		@Override
		public Object put(final String key, final Object value) {
			return super.put(key, value);
		}
	}
	
	public static native PTDictionary dictOfFile(String file);
	public static native PTArray arrayOfFile(String file);
	public static native String init(AssetManager am, String dataDir, String fileSuffix);
	public static native void deinit();
}
