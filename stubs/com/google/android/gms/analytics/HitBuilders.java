// Stand-in for Google Analytics' com.google.android.gms.analytics.HitBuilders (an outside reporting
// service, not served here); only the screen-view builder the app calls.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
	/** Screen-view hit builder. */
	public static class ScreenViewBuilder {
		/** The hit's fields: a screen view. */
		public Map<String, String> build() {
			Map<String, String> hit = new HashMap<String, String>();
			hit.put("&t", "screenview");
			return hit;
		}
	}
}
