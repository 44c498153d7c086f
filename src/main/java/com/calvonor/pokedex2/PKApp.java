/*
 * Holds process-wide state. onCreate records display density and country into static fields,
 * builds the billing service and sets the pro flag from stored settings or a reported purchase.
 * The first screen calls onActivity to start a one-shot timer that sets delayElapsed after
 * AD_DELAY_MS. Screens call getData for PokedexData, which is loaded either on the caller's thread
 * or on one background thread whose result is delivered on the main looper. Analytics trackers are
 * created lazily and cached, one per TrackerType.
 */
package com.calvonor.pokedex2;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.BillingService;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The application: screen density and country, the data loader, analytics trackers, the pro
 * upgrade state and the delay before ads may show.
 */
public class PKApp extends Application {

	public enum TrackerType { APP_TRACKER }

	public interface DataCallback {
		void onStart();
		void onLoaded(Boolean loaded, PokedexData dex);
	}

	/**
	 * Product id of the pro upgrade.
	 */
	static final String PRO_ID = "upgradepro";

	/**
	 * Ads may show only once this long has passed since the first screen opened.
	 */
	static final long AD_DELAY_MS = 30 * 1000;

	/**
	 * Static so code without a context can read it; it stays 1 until onCreate runs.
	 */
	public static float density = 1f;
	/**
	 * Empty until onCreate runs, and Locale.getCountry itself returns an empty string when the
	 * locale names no country.
	 */
	public static String countryCode = "";

	/**
	 * The same placeholder key as EncryptedStrings.key; there is no real key.
	 */
	public static final char[] cipherKey = EncryptedStrings.key.toCharArray();

	public BillingService billing;
	/**
	 * Set true in onCreate or restorePurchases; no code here sets it back to false.
	 */
	public boolean proUpgraded = false;
	public String proPrice = null;
	/**
	 * delayStarted keeps onActivity from scheduling twice; delayElapsed is written only by the
	 * posted runnable, on the main thread.
	 */
	public boolean delayElapsed = false;
	private boolean delayStarted = false;

	/**
	 * Touched only inside the synchronized getTracker.
	 */
	private final HashMap<TrackerType, Tracker> trackers = new HashMap<TrackerType, Tracker>();

	// One daemon thread loads the data, so loads never overlap and never keep the process alive.
	private final ExecutorService loader = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "PKApp-data");
			t.setDaemon(true);
			return t;
		}
	});

	@Override
	public void onCreate() {
		super.onCreate();

		density = getResources().getDisplayMetrics().density;
		countryCode = Locale.getDefault().getCountry();

		billing = new BillingService(this);
		// Either source is enough, so a purchase recorded in settings keeps pro on even when
		// billing does not report it.
		proUpgraded = SettingsStore.getInstance(this).isProUpgraded() || billing.isPurchased(PRO_ID);
		proPrice = billing.getPrice(PRO_ID);
	}

	/**
	 * Called by the first screen; starts the ad delay once per run.
	 */
	public void onActivity(Activity activity) {
		// Only the first call in a process schedules, so the 30 000 ms delay counts from that
		// call; later calls from any screen do nothing.
		if (!delayStarted) {
			delayStarted = true;
			// The handler is bound to the main looper, so the flag is written on the main thread
			// whichever thread calls onActivity.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					delayElapsed = true;
				}
			}, AD_DELAY_MS);
		}
	}

	/**
	 * Synchronized so that two threads asking for the same type get one shared instance rather
	 * than two.
	 */
	public synchronized Tracker getTracker(TrackerType type) {
		Tracker t = trackers.get(type);
		if (t == null) {
			t = new Tracker();
			trackers.put(type, t);
		}
		return t;
	}

	/**
	 * Without a callback the data loads now and is returned. With one, onStart runs here, the data
	 * loads on a background thread and onLoaded runs on the main thread; null is returned.
	 */
	public PokedexData getData(final DataCallback cb) {
		// The native reader must know the assets before any table loads; PKMainAct.onDestroy
		// releases it, so it is set up again on every call.
		PKJSONSerializer.init(getAssets(), getFilesDir().getPath(), "d");

		// The synchronous path runs on the caller's thread, and any exception from getInstance
		// reaches the caller, unlike the callback path.
		if (cb == null) {
			return PokedexData.getInstance(this);
		}

		// onStart runs before the task is queued, so it always comes before onLoaded.
		cb.onStart();
		loader.execute(new Runnable() {
			@Override
			public void run() {
				PokedexData data = null;
				try {
					data = PokedexData.getInstance(PKApp.this);
				} catch (Exception | LinkageError e) {
					// Errors such as LinkageError are caught as well as exceptions, so a failing
					// load is reported through onLoaded and the loader thread does not die.
					Log.e("PKApp", "data failed to load", e);
					data = null;
				}
				// A final copy is needed because data is reassigned and an inner class can capture
				// only effectively final locals.
				final PokedexData result = data;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// loaded is false exactly when result is null.
						cb.onLoaded(result != null, result);
					}
				});
			}
		});
		return null;
	}

	public void purchasePro(Activity activity) {
		billing.purchase(activity, PRO_ID);
	}

	/**
	 * Only a purchase that billing reports turns pro on; nothing here turns it off.
	 */
	public void restorePurchases(Activity activity) {
		if (billing.isPurchased(PRO_ID)) {
			proUpgraded = true;
		}
	}
}
