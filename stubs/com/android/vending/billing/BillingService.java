// Stand-in for the app's in-app billing service (Google Play billing, not rebuilt here).
// No purchase can be made and no price is known: everything answers "not paid".
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class BillingService {
	private static final String TAG = "BillingService";
	private final Set<String> purchased = new HashSet<String>();

	/** context is not used: there is no billing connection to open. */
	public BillingService(Context context) {
	}

	/** Nothing of ours is ever pending, so the result is never ours: false. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/** No price is known here. */
	public String getPrice(String productId) {
		return null;
	}

	/** No purchase can be made here; only logs the request. */
	public void purchase(Activity activity, String productId) {
		Log.i(TAG, "purchase of " + productId + " not available (billing stand-in)");
	}

	/** False unless a test has called setPurchased(productId, true). */
	public boolean isPurchased(String productId) {
		return purchased.contains(productId);
	}

	/**
	 * For tests only: a test's own call may mark a product paid or unpaid.
	 * Nothing in the app calls this.
	 */
	public void setPurchased(String productId, boolean paid) {
		if (paid) {
			purchased.add(productId);
		} else {
			purchased.remove(productId);
		}
	}
}
