/*
 * Base activity for the app's screens. On create, it loads the shared game data from the
 * application and the settings singleton into protected fields that subclasses can use. It also
 * forwards activity results to the application's billing helper and offers a helper for
 * screen-view tracking.
 */
package com.calvonor.pokedex2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class BaseActivity extends Activity {
	protected SettingsStore settings;
	protected PokedexData game;

	/**
	 * Sends one screen view hit under the given name through the application's app tracker.
	 */
	protected void trackScreen(String screenName) {
		Tracker t = ((PKApp) getApplication()).getTracker(PKApp.TrackerType.APP_TRACKER);

		// Set screen name.
		t.setScreenName(screenName);

		// Send a screen view.
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}


	protected void initGameData() {
		game = ((PKApp) getApplication()).getData(null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		((PKApp) getApplication()).billing.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Game data is loaded before settings, and subclasses can read both fields once super.onCreate
	 * returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initGameData();
		settings = SettingsStore.getInstance(this);
	}
}
