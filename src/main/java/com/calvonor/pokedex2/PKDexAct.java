/*
 * Shows one dex entry, chosen by the intent extras "tag" (section 1 to 7) and "key". onCreate
 * reads them, picks a layout and sets the title. setupContent then either fills a flat species
 * list for egg groups (6) or builds action-bar tabs backed by DexPagerAdapter, whose page count
 * and fragments depend on dexType. Tabs and pager stay in step both ways: a swipe selects the tab
 * and a tab selection moves the pager. Row and button clicks funnel into openDex, which stacks a
 * new instance of this activity and raises launchDepth, while a long press on back returns to the
 * screen recorded when the chain started.
 */
package com.calvonor.pokedex2;

import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvonor.crypto.StringDecryptor;
import com.calvonor.pokedex2.PKJSONSerializer.PTArray;
import com.calvonor.pokedex2.PKJSONSerializer.PTDictionary;
import com.calvonor.pokedex2.UI.PKRndImgBtn;
import com.calvonor.pokedex2.UI.PKTypBtn;
import com.calvonor.pokedex2.UI.PKULneBtn;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map.Entry;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.droidsonroids.gif.GifImageView;

public class PKDexAct extends BaseActivity implements ActionBar.TabListener,
		OnCompletionListener
{	
	/**
	 * Shared across the process through the static field; a cached pool creates threads on demand
	 * and reuses idle ones.
	 */
	public static ExecutorService executor;
	static {
		executor = Executors.newCachedThreadPool();
	}
	
	/**
	 * Extra that openDex sets on its launches; onCreate uses it to tell a chained launch from the
	 * first one.
	 */
	static String infCountKey = "infcnt";
	/**
	 * Number of dex screens opened in a row from one another; past 3 a tip is shown.
	 */
	static int launchDepth = 1;
	/**
	 * Ad unit id passed to loadAd in onCreate; decrypted once at class load with PKApp.cipherKey.
	 */
	public static String adUnitId = StringDecryptor.decrypt("A34C7654335C735EB57392BE5C6CDAC530D85B222C1D4168C216A2F18B15279C360D19ED60C9BACA72B41E9481DA8E97",
			new String(PKApp.cipherKey));
	
	DexPagerAdapter pagerAdapter;
	ViewPager pager;
	// 1 pokemon, 2 move, 3 item, 4 ability, 5 type, 6 egg group, 7 location
	private int dexType = 1;
	/**
	 * Key of the shown entry within its section's map, from the "key" extra; fragments read it
	 * through getKey.
	 */
	private String currentKey = "";
	/**
	 * Hand-off to PKStrategyAct: StrategyClickListener stores the tapped row here just before
	 * starting it.
	 */
	public static PTDictionary selectedEntry;
	/**
	 * Set only on a successful fetch, so a failed request lets a later loadExtraTab call try
	 * again.
	 */
	private boolean extraTabLoaded = false;
	public PTArray extraTab;
	/**
	 * Static, so they survive across the chain of dex screens; set only on a non-chained launch
	 * and read by restartActivity.
	 */
	static Class<?> targetClass;
	static Bundle extras;
	
	/**
	 * Maps a section number to the name used in tracked screen names; numbers outside 1..7 give an
	 * empty string.
	 */
	public static String sectionKey(int tag) {
		String key = "";
		if (tag == 1) key = EncryptedStrings.getInstance().encText125;
		else if (tag == 2) key = "move";
		else if (tag == 3) key = "item";
		else if (tag == 4) key = "ability";
		else if (tag == 5) key = EncryptedStrings.getInstance().encText105;
		else if (tag == 6) key = "egggroup";
		else if (tag == 7) key = EncryptedStrings.getInstance().encText106;
		return key;
	}
	
	/**
	 * Rough inverse of sectionKey: lower-cases the key and tests the cases in order, so the first
	 * match wins. For example "Moves" becomes "moves", starts with "move" and gives 2; an
	 * unmatched key gives 0. The first test uses contains, the rest startsWith.
	 */
	public static int sectionIdOf(String fullKey) {
		int sec = 0;
		
		String key = fullKey.toLowerCase();
		if (key.contains(EncryptedStrings.getInstance().encText125)) {
			sec = 1;
		} else if (key.startsWith("move")) {
			sec = 2;
		} else if (key.startsWith("item")) {
			sec = 3;
		} else if (key.startsWith("abilit")) {
			sec = 4;
		} else if (key.startsWith(EncryptedStrings.getInstance().encText105)) {
			sec = 5;
		} else if (key.startsWith("egg")) {
			sec = 6;
		} else if (key.startsWith("loc")) {
			sec = 7;
		}
		
		return sec;
	}
	
	/**
	 * Scans every available species and keeps those whose egg-group array contains the group's
	 * encText87 value. Rows follow the map's iteration order, rows for which buildEntry returns
	 * null are dropped, and an unknown group key gives an empty list.
	 */
	private PTArray collectMatches(String eggGroupKey) {
		PTArray list = new PTArray();
		PTDictionary eggGroup = (PTDictionary)game.getEggGroups().get(eggGroupKey);
		if (eggGroup != null) {
			Object targetKey = eggGroup.get(EncryptedStrings.getInstance().encText87);
			for (Entry<String,Object> pair : game.getPokemonAvailable().entrySet()) {
				PTDictionary pkm = (PTDictionary)pair.getValue();
				PTArray eggGroups = (PTArray)pkm.get(EncryptedStrings.getInstance().encText104);
				if (eggGroups != null && eggGroups.contains(targetKey)) {
					PTDictionary d = PokemonListAdapter.buildEntry(pkm, pair.getKey());
					if (d != null) list.add(d);
				}
			}
		}
		return list;
	}
	
	/**
	 * Creates the pager and one action-bar tab per page counted at this point; a tab added later
	 * comes from loadExtraTab.
	 */
	private void setupTabs() {
		final ActionBar actionBar = getActionBar();
		pagerAdapter = new DexPagerAdapter(getFragmentManager());
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);
		// Keeps the tab bar in step with swipes; onTabSelected does the reverse.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}
		});
		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			actionBar.addTab(actionBar.newTab().setText(pagerAdapter.getPageTitle(i)).setTabListener(this));
		}
	}

	/**
	 * Used only for egg groups, whose layout has no pager. When the key is not in the egg-group
	 * map, only the header text is set.
	 */
	private void setupList() {
		TextView headerView = (TextView)findViewById(R.id.section_header_text);
		headerView.setText(EncryptedStrings.getInstance().encText88);
		PTDictionary dict = (PTDictionary)game.getEggGroups().get(currentKey);
		if (dict != null) {
			Object value = dict.get(EncryptedStrings.getInstance().encText87);
			TextView titleLabel = (TextView)findViewById(R.id.text);
			titleLabel.setText(value.toString());
			ListView listView = (ListView)findViewById(R.id.listView);
			PTArray matches = collectMatches(currentKey);
			// The overridden buildSections drops section headers and keeps the matches as they
			// are, so the list shows species rows only.
			listView.setAdapter(new PokemonListAdapter(this, R.layout.dex_pkm_rw, matches, R.id.dex_info_pokemon_row) {
				@Override protected void buildSections(final ArrayList sections) {
					this.sectionPositions.clear();
					this.items = sections;
				}
			});
			listView.setOnItemClickListener(new SpeciesClickListener(listView.getAdapter()));
		}
	}
	
	private void setupContent() {
		if (dexType == 6) {
			setupList();
		} else {
			setupTabs();
		}
	}
	
	public String getKey() {
		return currentKey;
	}
	
	/**
	 * Fetches an optional extra tab at most once successfully per screen. On a non-empty "__array"
	 * it stores the array in extraTab, raises the adapter's count by one and adds a matching
	 * action-bar tab. Errors are ignored.
	 */
	public void loadExtraTab(int model, int gen) {
		if (!extraTabLoaded) {
			ApiClient.requestGet(String.format(EncryptedStrings.getInstance().extraTabUrlFormat, model, gen),
					null, new ApiClient.ResponseCallback() {
				@Override
				public void onError(final Exception e, final Object details) {}
				
				@Override
				public void onSuccess(final Object object) {
					extraTabLoaded = true;
					PTDictionary dict = (PTDictionary)object;
					PTArray array = (PTArray)dict.get("__array");
					if (array != null && array.size() > 0) {
						extraTab = array;
						// The new tab's index equals the old count; for example with 2 tabs idx is
						// 2, the count becomes 3 and the new tab takes page 2's title.
						int idx = pagerAdapter.tabCount;
						pagerAdapter.setTabCount(idx + 1);
						ActionBar actionBar = getActionBar();
						actionBar.addTab(actionBar.newTab().setText(pagerAdapter.getPageTitle(idx)).setTabListener(PKDexAct.this));
					}
				}
			});
		}
	}

	/**
	 * Starts a new instance of this activity unless the requested section and key are the ones
	 * already shown. The infCountKey flag makes onCreate count it as a chained launch; a null key
	 * throws at equals.
	 */
	public void openDex(int tag, String key) {
		if (tag != dexType || !key.equals(currentKey)) {
			Intent intent = new Intent(this, PKDexAct.class);
			intent.putExtra("tag", tag);
			intent.putExtra("key", key);
			intent.putExtra(infCountKey, true);
			startActivity(intent);
		}
	}
	
	/**
	 * Only the first call does anything. An AsyncTask can run once only, and the null check keeps
	 * cryLoader from a second execute. The play button and the image both toggle playback.
	 */
	public void startAudio(View view, final String urlString) {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			// Cries play on the ring stream, so the ringer volume controls them.
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Until this fires, taps do nothing, because start is called only when
					// prepared is true.
					prepared = true;
				}
			});
			playButton = (ImageButton) view.findViewById(R.id.playButton);
			playButton.setBackgroundColor(android.graphics.Color.TRANSPARENT);
			OnClickListener onPlayBtnClick = new OnClickListener() {
				@Override
				public void onClick(final View v) {
					// The icon shows the action the next tap will take: play while paused, pause
					// while playing.
					if (playing) {
						mediaPlayer.pause();
						playButton.setImageDrawable(getResources().getDrawable(R.drawable.play));
						playing = false;
					} else if (prepared) {
						mediaPlayer.start();
						playButton.setImageDrawable(getResources().getDrawable(R.drawable.pause));
						playing = true;
					}
				}
			};
			playButton.setOnClickListener(onPlayBtnClick);
			view.findViewById(R.id.pkmImgBtn).setOnClickListener(onPlayBtnClick);
			// The download runs on GifImageView's executor; prepareCry then runs on the main
			// thread in onPostExecute.
			cryLoader.executeOnExecutor(GifImageView.LOAD_EXECUTOR, urlString);
		}
	}
	
	/**
	 * Passes the first two types, if present, mapped through PKTypBtn.colorOf as "type1" and
	 * "type2"; an empty array sends only the name.
	 */
	public void openTypeChart(String name, PTArray types) {
		Intent intent = new Intent(this, PKDefChartAct.class);
		if (types.size() > 0) intent.putExtra("type1", PKTypBtn.colorOf(types.get(0).toString()));
		if (types.size() > 1) intent.putExtra("type2", PKTypBtn.colorOf(types.get(1).toString()));
		intent.putExtra("pokemonName", name);
		startActivity(intent);
	}
	
	/**
	 * Layout click handler that takes the underlined button's label as the ability key; a null
	 * label does nothing.
	 */
	public void abiClick(View view) {
		PKULneBtn btn = (PKULneBtn)view; 
		if (btn.label != null) openDex(4, btn.label);
	}

	/**
	 * Base for the section fragments. initData casts getActivity() to PKDexAct, so it needs the
	 * fragment attached to this activity. model and store load once per fragment instance, while
	 * dexAct, app and dexKey are refreshed on every call.
	 */
	public abstract static class DexFragment extends Fragment {
		protected PokedexData model;
		protected SettingsStore store;
		protected PKApp app;
		protected PKDexAct dexAct;
		protected String dexKey;
		
		public static DexFragment create(int index) {
			return null;
		}

		protected void initData() {
			if (model == null) {
				PKApp application = (PKApp)getActivity().getApplication();
				model = application.getData(null);
				store = SettingsStore.getInstance(application);
			}
			dexAct = (PKDexAct)getActivity();
			app = (PKApp)dexAct.getApplication();
			dexKey = dexAct.getKey();
		}
	}
	
	/**
	 * Location sub-menu name at index, or an empty string past the end; buildMenu must have run
	 * first, since menuItems starts out null.
	 */
	String getMenuItem(int index) {
		return menuItems.size() <= index ? "" : (String)menuItems.get(index);
	}
	
	/**
	 * Sets the activity title from the entry's display field in its section's map. Species read
	 * encText91 while the other sections read encText87, and types go through GameInfo.typeName.
	 * getPageTitle returns this title for tab 0.
	 */
	void updateTitle() {
		if (dexType == 1) {
			PTDictionary info = (PTDictionary)game.getPokemonAvailable().get(currentKey);
			Object name = info.get(EncryptedStrings.getInstance().encText91);
			setTitle(name.toString());
		} else if (dexType == 2) {
			PTDictionary info = (PTDictionary)game.getMoves().get(currentKey);
			setTitle(info.get(EncryptedStrings.getInstance().encText87).toString());
		} else if (dexType == 5) {
			setTitle(GameInfo.typeName(currentKey));
		} else if (dexType == 4) {
			PTDictionary info = (PTDictionary)game.getAbilities().get(currentKey);
			setTitle(info.get(EncryptedStrings.getInstance().encText87).toString());
		} else if (dexType == 6) {
			PTDictionary info = (PTDictionary)game.getEggGroups().get(currentKey);
			setTitle(info.get(EncryptedStrings.getInstance().encText87).toString());
		} else if (dexType == 3) {
			PTDictionary info = (PTDictionary)game.getItems().get(currentKey);
			setTitle(info.get(EncryptedStrings.getInstance().encText87).toString());
		} else if (dexType == 7) {
			PTDictionary info = (PTDictionary)game.getLocations().get(currentKey);
			setTitle(info.get(EncryptedStrings.getInstance().encText87).toString());
		}
	}
	
	/**
	 * Lets each click listener keep the adapter it reads rows from.
	 */
	class AdapterHolder {
		protected ListAdapter adapter;
		
		public AdapterHolder(ListAdapter adapter) {
			this.adapter = adapter;
		}
	}
	
	public class MoveClickListener extends AdapterHolder implements OnItemClickListener {
		public MoveClickListener(final ListAdapter adapter) {
			super(adapter);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Rows of view type 1 are skipped. A row may be an array whose first element is the
			// move dictionary.
			if (position >= 0 && adapter.getItemViewType(position) != 1) {
				Object item = adapter.getItem(position);
				if (item instanceof Object[]) item = ((Object[])item)[0];
				String key = (String)((PTDictionary)item).get(EncryptedStrings.getInstance().encText85);
				openDex(2, key);
			}
		}
	}
	
	public class ItemClickListener extends AdapterHolder implements OnItemClickListener {
		public ItemClickListener(final ListAdapter adapter) {
			super(adapter);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (position >= 0 && adapter.getItemViewType(position) != 1) {
				// Item rows carry their key under "id".
				String key = (String)((PTDictionary)adapter.getItem(position)).get("id");
				openDex(3, key);
			}
		}
	}
	
	public class PokemonClickListener extends AdapterHolder implements OnItemClickListener {
		public PokemonClickListener(final ListAdapter adapter) {
			super(adapter);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (position >= 0 && adapter.getItemViewType(position) != 1) {
				String key = (String)((PTDictionary)adapter.getItem(position)).get("id");
				openDex(1, key);
			}
		}
	}
	
	public class SpeciesClickListener extends AdapterHolder implements OnItemClickListener {
		public SpeciesClickListener(final ListAdapter adapter) {
			super(adapter);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (position >= 0 && adapter.getItemViewType(position) != 1) {
				// Species rows carry their key under pokemonIdKey rather than "id".
				String key = (String)((PTDictionary)adapter.getItem(position)).get(EncryptedStrings.getInstance().pokemonIdKey);
				openDex(1, key);
			}
		}
	}
	
	public class StrategyClickListener extends AdapterHolder implements OnItemClickListener {
		public StrategyClickListener(final ListAdapter adapter) {
			super(adapter);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (position >= 0 && adapter.getItemViewType(position) != 1) {
				PTDictionary dict = (PTDictionary)adapter.getItem(position);
				Intent intent = new Intent(PKDexAct.this, PKStrategyAct.class);
				// Set before startActivity so the strategy screen can read it when it starts.
				selectedEntry = dict;
				PKDexAct.this.startActivity(intent);
			}
		}
	}
	
	public class LocationClickListener extends AdapterHolder implements OnItemClickListener {
		public LocationClickListener(final ListAdapter adapter) {
			super(adapter);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// No view-type check here: each row is taken as a String array whose first column is
			// the location key.
			if (position >= 0) {
				String[] cols = (String[])adapter.getItem(position);
				String key = cols[0];
				openDex(7, key);
			}
		}
	}
	
	/**
	 * Page count is tabCount, set from dexType by loadTabs at construction and raised by
	 * setTabCount. Each change calls notifyDataSetChanged so the pager picks it up.
	 */
	public class DexPagerAdapter extends android.support.v13.app.FragmentPagerAdapter
	{
		private int tabCount = 0;
		
		public DexPagerAdapter(FragmentManager fm) {
			super(fm);
			loadTabs();
		}
		
		@Override
		public Fragment getItem(int i) {
			// The fragment factories number pages from 1, so position 0 is passed as 1.
			return dexType == 1 ? PokedexInfoFragment.newInstance(i + 1) :
				dexType == 2 ? DexMoveFragment.newInstance(i + 1) :
				dexType == 5 ? DexTypeFragment.newInstance(i + 1) :
				dexType == 4 ? DexAbilityFragment.newInstance(i + 1) :
				dexType == 3 ? DexItemFragment.newInstance(i + 1) :
				dexType == 7 ? DexLocationFragment.newInstance(i + 1) :
				DexFragment.create(i + 1);
		}

		@Override
		public int getCount() {
			return tabCount;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			CharSequence title = null;
			Locale l = Locale.getDefault();
			// Tab 0 carries the activity title set by updateTitle.
			if (position == 0) return getTitle();
			
			if (dexType == 1) {
				if (position == 1) {
					title = EncryptedStrings.getInstance().encText109.toUpperCase(l);
				} else if (position == 2) {
					title = EncryptedStrings.getInstance().encText81.toUpperCase(l);
				}
			} else if (dexType == 2) {
				if (position == 1) {
					title = EncryptedStrings.getInstance().encText108.toUpperCase(l);
				}
			} else if (dexType == 4) {
				if (position == 1) {
					title = EncryptedStrings.getInstance().encText108.toUpperCase(l);
				}
			} else if (dexType == 5) {
				if (position == 1) {
					title = EncryptedStrings.getInstance().encText109.toUpperCase(l);
				} else if (position == 2) {
					title = EncryptedStrings.getInstance().encText108.toUpperCase(l);
				}
			} else if (dexType == 3) {
				if (position == 1) {
					title = EncryptedStrings.getInstance().encText80.toUpperCase();
				}
			} else if (dexType == 7) {
				// Locations title their tabs from the sub-menu names built by buildMenu; positions
				// with no case above get null.
				title = getMenuItem(position);
			}
			
			return title;
		}
		
		/**
		 * Types get 3 pages, and species, moves and abilities get 2. Items get 1 or 2 from
		 * countTabs, and locations one per menu entry. Egg groups and unknown types keep 0.
		 */
		public void loadTabs() {
			if (dexType == 5) {
				tabCount = 3;
			} else if (dexType == 1 ||
					dexType == 2 || dexType == 4) {
				tabCount = 2;
			} else if (dexType == 3) {
				tabCount = countTabs();
			} else if (dexType == 7) {
				tabCount = buildMenu();
			}
			notifyDataSetChanged();
		}
		
		public void setTabCount(int count) {
			tabCount = count;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * One tab for the entry, plus one when the item-locations map has a non-empty list for this
	 * key; with no locations data the result is 1. onCreate hides the action bar when this is
	 * below 2.
	 */
	int countTabs() {
		int tabs = 1;
		if (game.getItemLocations() != null) {
			PTArray sections = (PTArray)game.getItemLocations().get(currentKey);
			if (sections != null && sections.size() > 0) tabs++;
		}
		return tabs;
	}
	
	
	/**
	 * Built lazily by buildMenu and read by getMenuItem.
	 */
	PTArray menuItems = null;
	/**
	 * Starts with "main", then adds each of four section names that the location entry holds, in a
	 * fixed order. For example, a location with two of them gives 3 tabs. Later calls return the
	 * cached size.
	 */
	int buildMenu() {
		if (menuItems == null) {
			menuItems = new PTArray(5);
			menuItems.add("main");
			PTDictionary dict = (PTDictionary)game.getLocations().get(currentKey);
			Object value = dict.get(EncryptedStrings.getInstance().encText126);
			if (value != null) menuItems.add(EncryptedStrings.getInstance().encText126);
			value = dict.get(EncryptedStrings.getInstance().encText125);
			if (value != null) menuItems.add(EncryptedStrings.getInstance().encText125);
			value = dict.get(EncryptedStrings.getInstance().encText123);
			if (value != null) menuItems.add(EncryptedStrings.getInstance().encText123);
			value = dict.get("Battle Chatelaines");
			if (value != null) menuItems.add("Battle Chatelaines");
		}
		return menuItems.size();
	}
	
	public void locClick(View view) {
		PKULneBtn btn = (PKULneBtn)view; 
		if (btn.label != null) openDex(7, btn.label);
	}

	public void pkmClick(View view) {
		PKRndImgBtn btn = (PKRndImgBtn)view; 
		if (btn.caption != null) openDex(1, btn.caption);
	}
	
	/**
	 * The button text, lower-cased, is the type key.
	 */
	public void typeClick(View view) {
		openDex(5, ((Button)view).getText().toString().toLowerCase());
	}
	
	public void eggGpClick(View view) {
		// Spaces are removed before lower-casing, so "Water 1" becomes "water1".
		openDex(6, ((Button)view).getText().toString().replace(" ", "").toLowerCase());
	}
	
	/**
	 * Launches the companion app when it is installed. Otherwise it opens the app's store page,
	 * first through the market: scheme and, when nothing handles that, through the web store page.
	 * A failure of the second attempt is only logged.
	 */
	public void sendToGameClick(View view) {
		Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.calvonor.pokgear");
		if (launchIntent == null) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.calvonor.pokgear"));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
			} catch (ActivityNotFoundException itemNotFound) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.calvonor.pokgear"));
					startActivity(intent);
				} catch (Exception e) {
					Log.e("dex", "error", e);
				}
			}
		} else {
			launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			startActivity(launchIntent);
		}
	}
	
	private MediaPlayer mediaPlayer;
	private ImageButton playButton;
	/**
	 * playing tracks whether the player is running; prepared turns true once prepareAsync
	 * completes.
	 */
	private boolean playing = false;
	private boolean prepared = false;
	
	/**
	 * Goes back to the screen captured at the first launch with FLAG_ACTIVITY_CLEAR_TOP, so if
	 * that screen is still in the task the dex screens above it close. Each stored extra is copied
	 * back as a Serializable.
	 */
	void restartActivity() {
		Intent intent = new Intent(this, targetClass);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (extras != null) {
			for (String key : extras.keySet()) {
				intent.putExtra(key, (Serializable)extras.get(key));
			}
		}
		startActivity(intent);
	}
	
	public void playVideo(String url) {
		Intent intent = new Intent(this, PlayVideoActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);
	}
	
	/**
	 * Single-use task: downloads the cry to the cache on a worker thread, then gives it to
	 * mediaPlayer on the main thread.
	 */
	private AsyncTask<String,Void,File> cryLoader = new AsyncTask<String,Void,File>() {		
		/**
		 * Resolves the given URL to a local file.
		 * @param urls The URL to resolve, as first element.
		 * @return The file, or <code>null</code> if an error was encountered.
		 */
		protected File fetchCry(final String... urls) {
			final String urlString = urls[0];
			File file = null;
			try {
				file = GifImageView.fetchToCache(urlString);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return file;
		}
		
		/**
		 * Hands the file to the media player for asynchronous preparation and shows the play button.
		 * @param file The file to play, or <code>null</code> to do nothing.
		 */
		protected void prepareCry(File file) {
			if (file != null) {
				// try-with-resources closes the stream once setDataSource and prepareAsync have
				// been called.
				try (FileInputStream is = new FileInputStream(file)) {
					mediaPlayer.setDataSource(is.getFD());
					mediaPlayer.prepareAsync();
					// The button becomes visible only once a file has been loaded.
					playButton.setVisibility(View.VISIBLE);
					playButton.setImageDrawable(getResources().getDrawable(R.drawable.play));
				} catch (IOException ioex) {
					Log.v("mediaPlayer", ioex.getMessage());
				}
			}
		}
		
		@Override protected File doInBackground(String... params) {
			return fetchCry(params);
		}
		
		@Override protected void onPostExecute(File result) {
			prepareCry(result);
		}
	};
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Resets the toggle so the next tap starts the cry again.
		playing = false;
		playButton.setImageDrawable(getResources().getDrawable(R.drawable.play));		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// A missing tag gives 0.
		dexType = intent.getIntExtra("tag", 0);
		currentKey = intent.getStringExtra("key");
		// Egg groups use their own layout without tabs, so the action bar is hidden.
		if (dexType == 6) {
			setContentView(R.layout.act_egg_gp);
			getActionBar().hide();
		} else {
			setContentView(R.layout.act_dex_info);
		}
		PKApp app = (PKApp)getApplication();
		// Ads load only when the app is not upgraded and its delay has elapsed.
		if (!app.proUpgraded && app.delayElapsed) {
			BaseSearchListActivity.loadAd(this, R.id.ad_layout, adUnitId);
		}
		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		
		// An item with a single tab hides the action bar and skips setting the title.
		if (dexType == 3 && countTabs() < 2) {
			actionBar.hide();
		} else {
			updateTitle();
		}
		
		// A chained launch deepens the count; any other launch resets it to 1 and records where
		// restartActivity should return.
		if (intent.getBooleanExtra(infCountKey, false)) {
			launchDepth++;
		} else {
			targetClass = (Class)intent.getSerializableExtra("tpclss");
			extras = intent.getBundleExtra("tpclssbndle");
			launchDepth = 1;
		}
		
		// The tip appears from the fourth chained screen on, at most five times in all, counted in
		// settings.
		if (launchDepth > 3) {
			int count = settings.getTipShowTime();
			if (count < 5) {
				Toast.makeText(this, EncryptedStrings.getInstance().encText17, Toast.LENGTH_LONG).show();
				settings.setTipShowTime(count + 1);
			}
		}
		
		// For example, section 2 with key "tackle" tracks "move: tackle".
		trackScreen(sectionKey(dexType) + ": " + currentKey);
		
		// Runs after updateTitle, so tab 0 takes the title.
		setupContent();
	}

	/**
	 * The cry player goes with the screen; a cry still loading is not handed to it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cryLoader.cancel(true);
		if (mediaPlayer != null) mediaPlayer.release();
	}

	@Override
	public void onTabReselected(Tab tab, FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabSelected(Tab tab, FragmentTransaction fragmentTransaction) {
        // Moves the pager to the tab the user chose.
        pager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction fragmentTransaction) {
	}
	
	/**
	 * A long press on back jumps to the recorded screen instead of unwinding one screen at a time;
	 * other keys fall through to the default handling.
	 */
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		boolean consumed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			restartActivity();
			consumed = true;
		}
		return consumed || super.onKeyLongPress(keyCode, event);
	}
}
