// Stand-in for Google Analytics' com.google.android.gms.analytics.Tracker (an outside reporting
// service, not served here), with the members the app calls.
// Hits go to the log only; nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {
	private static final String TAG = "Tracker";
	private String screenName;

	public Tracker() {
	}

	/** Sets the screen name that the following hits are tagged with. */
	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	/** Sends a hit: logs it, tagged with the current screen name under "&cd". */
	public void send(Map<String, String> hit) {
		Map<String, String> sent = new LinkedHashMap<String, String>(hit);
		if (screenName != null) {
			sent.put("&cd", screenName);
		}
		Log.i(TAG, "hit " + sent);
	}
}
