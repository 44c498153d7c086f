/*
 * Settings screen built as one preference list: the general options, an empty separator category,
 * then help entries for sharing, asking a question and rating the app. The static activity and app
 * references are set in onCreate and onResume and cleared in onStop, so the shared static listener
 * and the fragments can reach the current screen. Choosing a game writes the choice to
 * SettingsStore and to the app data, and flags the main screen for a refresh. The pro entry starts
 * a purchase, or opens the redeem screen on a long press, and is removed once the app is upgraded;
 * results come back through onActivityResult.
 */
package com.calvonor.pokedex2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

public class PKSettingAct extends PreferenceActivity {
	static Activity activity = null;
	static PKApp app = null;
	
	/**
	 * Keeps a preference's summary in step with its value. For the list with key select_game, the
	 * label gets a prefix from a string resource, and the chosen game is pushed into
	 * SettingsStore, the app data and PKMainAct.refreshPending. Returning true lets the new value
	 * be stored.
	 */
	private static Preference.OnPreferenceChangeListener gameChangeListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object value) {
			CharSequence summary;
			String stringVal = value.toString();

			if (preference instanceof ListPreference) {
				ListPreference listPreference = (ListPreference) preference;
				// findIndexOfValue matches the stored string against the entry values, and the
				// entry at that index is the label the user sees.
				int prefIndex = listPreference.findIndexOfValue(stringVal);
				summary = listPreference.getEntries()[prefIndex];

				if (prefIndex >= 0) {
					if (preference.getKey().equals("select_game")) {
						summary = String.format("%s %s",
								activity.getString(R.string.pref_s_p_selectg),
								summary);
					}
				} else {
					summary = null;
				}
				
				preference.setSummary(summary);
				if (preference.getKey().equals("select_game")) {
					// The list values are game numbers stored as strings, so the value is parsed
					// back to an int before the game is selected.
					int selectedGame = Integer.parseInt(stringVal);
					SettingsStore.getInstance(activity).selectGame(selectedGame);
					app.getData(null).setGameId(selectedGame);
					PKMainAct.refreshPending = true;
				}
			} else {
				preference.setSummary(stringVal);
			}
			return true;
		}
	};

	/**
	 * Opens the store listing for this package. When no app handles the market: scheme, the
	 * ActivityNotFoundException falls back to the same listing on the web.
	 */
	public static void rateApp(Context context) {
		Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			context.startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			context.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id="
							+ context.getPackageName())));
		}
	}

	/**
	 * Runs from onPostCreate. isSinglePane always returns true here, so the list is always built
	 * in this activity and never in the fragments.
	 */
	private void setupPreferences() {
		if (!isSinglePane(this))
			return;

		addPreferencesFromResource(R.xml.pref_gen);

		SettingsStore settings = SettingsStore.getInstance(this);

		// The long-press redeem route exists only while the app is not upgraded and at least one
		// redeem attempt remains. Request code 3333 brings the result back to onActivityResult.
		if (!app.proUpgraded && settings.getRedeemAttempts() > 0) {
			getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> l, View v, int position, long id) { 
					Object i = ((ListView) l).getAdapter().getItem(position);
					if (i != null
							&& i instanceof Preference
							&& ((Preference) i).getKey().equals("get_pro")) {
						Intent intent;
						intent = new Intent(activity, PKRdmAct.class);
						startActivityForResult(intent, 3333);
					}
					
					// Returning false leaves the long press unconsumed.
					return false;
				}
			});
		}

		// An empty-titled category sits between the general and help groups as a visual gap.
		PreferenceCategory dummyCategory = new PreferenceCategory(this);
		dummyCategory.setTitle("");
		getPreferenceScreen().addPreference(dummyCategory);

		// Add the help preferences.
		addPreferencesFromResource(R.xml.pref_help);

		// Bind the summary of the game selection to its value. When the value
		// changes, the summary is updated to reflect the new value.
		initSummary(findPreference("select_game"));

		Preference share = findPreference("share_app");
		share.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				GameInfo.share(PKSettingAct.this, 
						getString(R.string.share_app_title), getString(R.string.share_app_msg));			
				return true;
			}
		});

		Preference question = findPreference("question");
		question.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
		        GameInfo.askQuestion(PKSettingAct.this,
		                EncryptedStrings.getInstance().encText64, "",
		                EncryptedStrings.getInstance().encText82);
				return true;
			}
		});

		Preference rateme = findPreference("rate_me");
		rateme.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				PKSettingAct.rateApp(PKSettingAct.this);
				return true;
			}
		});

		setupProPreference();
	}
	
	/**
	 * Attaching the listener and then calling it once with the stored value fills the summary at
	 * start, before any change is made.
	 */
	private static void initSummary(Preference p) {
		p.setOnPreferenceChangeListener(gameChangeListener);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(p.getContext());
		gameChangeListener.onPreferenceChange(p, sp.getString(p.getKey(), "")); 
	}
	
	/**
	 * Masks out the size bits of screenLayout; only the xlarge bucket or above counts as large.
	 */
	private static boolean isLargeScreen(Context context) {
		int layout = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
		return (layout >= Configuration.SCREENLAYOUT_SIZE_XLARGE);
	}

	// The settings are always shown as a single list.
	private static boolean isSinglePane(Context context) {
		return true;
	}

	/**
	 * Called during setup and again after a redeem succeeds. If the app is upgraded, the get_pro
	 * entry is removed from the pref_general screen. Otherwise its summary shows the known price
	 * and a tap starts the purchase through the app.
	 */
	void setupProPreference() {
		Preference gopro = findPreference("get_pro");
		if (gopro != null) {
			PKApp app = (PKApp) getApplication();
			if (app.proUpgraded) {
				PreferenceScreen genPref = (PreferenceScreen) getPreferenceScreen().findPreference("pref_general");
				genPref.removePreference(gopro);
			} else {
				if (app.proPrice != null) {
					findPreference("get_pro").setSummary(app.proPrice);
				}
				
				gopro.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						app.purchasePro(activity);
						return true;
					}
				});
			}
		}
	}
	
	void trackScreen(String screenName) {
		Tracker t = ((PKApp) getApplication()).getTracker(PKApp.TrackerType.APP_TRACKER);

		// Set screen name.
		t.setScreenName(screenName);

		// Send a screen view.
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * Fragment form of the help entries, used only in header mode. It reaches the activity through
	 * the static field.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class HelpPrefsFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			addPreferencesFromResource(R.xml.pref_help);

			Preference share = findPreference("share_app");
			share.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					GameInfo.share(activity,
							getString(R.string.share_app_title),
							getString(R.string.share_app_msg));
					return true;
				}
			});
			
			Preference rateme = findPreference("rate_me");
			rateme.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					PKSettingAct.rateApp(PKSettingAct.activity);
					return true;
				}
			});

		}
	}

	/**
	 * Fragment form of the general entries. Its long-press handler consumes the press and does
	 * nothing else.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class GeneralPrefsFragment extends PreferenceFragment implements AdapterView.OnItemLongClickListener {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.pref_gen);

			Preference sg = findPreference("select_game");
			
			initSummary(sg);
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> l, View v, int position, long id) { 
			return true;
		}
	}

	/**
	 * Only these two fragments may be loaded from a header.
	 */
	@Override
	protected boolean isValidFragment(String fragmentName) {
		return (HelpPrefsFragment.class.getName().equals(fragmentName)
				|| GeneralPrefsFragment.class.getName().equals(fragmentName));
	}

	/**
	 * Request code 3333 is the redeem screen; a RESULT_OK there re-runs the pro setup so the entry
	 * disappears once upgraded. Every other result goes to the billing helper.
	 */
	@Override
	protected void onActivityResult(int requestCode, int responseCode,
			Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);
		if (requestCode == 3333) {
			if (responseCode == RESULT_OK) {
				setupProPreference();
			}
		} else {
			app.billing.handleActivityResult(requestCode, responseCode, intent);
		}
	}

	/**
	 * No headers are ever loaded, because isSinglePane always returns true.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onBuildHeaders(List<Header> target) {
		if (!isSinglePane(this)) {
			loadHeadersFromResource(R.xml.pref_headers, target);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = this;
		app = (PKApp) getApplication();
		getActionBar().setDisplayHomeAsUpEnabled(true);
		trackScreen("Menu");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onIsMultiPane() {
		// Always false for the same reason, so the activity never splits into panes.
		return isLargeScreen(this) && !isSinglePane(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		setupPreferences();
	}
	
	/**
	 * The static references are set again because onStop clears activity. Purchases are restored
	 * on each resume so the pro state is current.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		activity = this;
		app = (PKApp) getApplication();
		app.restorePurchases(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		activity = null;
	}
}
