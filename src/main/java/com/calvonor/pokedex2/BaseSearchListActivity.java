/*
 * Base for list screens. It takes the loaded data from BaseActivity, builds sorted String[] rows
 * for Pokémon and for the named tables, and keeps the sort choice in settings. onCreate sets the
 * layout and then calls initRepository. Subclasses supply setupAdapter and the three show methods,
 * and setupList picks one of them by the stored sort key: 0 or less for number, 1 for key, above 1
 * for stats. A sort choice in the menu stores the key, rebuilds the list and then re-applies the
 * search query to the new adapter.
 */
package com.calvonor.pokedex2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.calvonor.pokedex2.PKJSONSerializer.PTArray;
import com.calvonor.pokedex2.PKJSONSerializer.PTDictionary;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * A list screen with a search view and, for Pokémon lists, sorting by number, name or base stats.
 * Rows are String[]: {key, name} or, for Pokémon, {key, name, number, image folder}.
 */
public abstract class BaseSearchListActivity extends BaseActivity {
	/**
	 * onCreate reads this, so a subclass must change it before super.onCreate runs to use another
	 * layout.
	 */
	protected int layoutId = R.layout.main_act;
	protected PokedexData dataSource;
	protected SearchView searchView;
	/**
	 * Set by both onCreateOptionsMenu and setMenuItemTitle.
	 */
	protected Menu menu;

	protected abstract void setupAdapter();

	protected abstract void showAlphabetical();

	protected abstract void showNumbered();

	protected abstract void showStats();

	/**
	 * By key (row[0]), ignoring case.
	 */
	protected static final Comparator<Object> keyComparator = new Comparator<Object>() {
		@Override
		public int compare(Object o1, Object o2) {
			// Both arguments must be String[] with a non-null row[0], or this throws.
			return ((String[]) o1)[0].compareToIgnoreCase(((String[]) o2)[0]);
		}
	};

	/**
	 * By dex number (row[2]); rows sharing a number go by key.
	 */
	protected static final Comparator<Object> numberComparator = new Comparator<Object>() {
		@Override
		public int compare(Object o1, Object o2) {
			// row[2] must parse as a decimal long; getPartitionedRows builds it with
			// String.valueOf, so its rows always parse.
			long n1 = Long.parseLong(((String[]) o1)[2]);
			long n2 = Long.parseLong(((String[]) o2)[2]);
			// Uses an explicit comparison, not subtraction: 25 against 133 gives -1, so lower
			// numbers come first.
			if (n1 != n2) return n1 < n2 ? -1 : 1;
			return keyComparator.compare(o1, o2);
		}
	};

	/**
	 * By shown name (row[1]), ignoring case; then by key.
	 */
	private static final Comparator<Object> nameComparator = new Comparator<Object>() {
		@Override
		public int compare(Object o1, Object o2) {
			int c = ((String[]) o1)[1].compareToIgnoreCase(((String[]) o2)[1]);
			return c != 0 ? c : keyComparator.compare(o1, o2);
		}
	};

	/**
	 * Highest base-stat total first; equal totals go by dex number. Rows whose Pokémon is not in the
	 * table count as 0.
	 */
	public static class StatValueComparator implements Comparator<Object> {
		private final PTDictionary pokemon;
		/**
		 * Caches each key's total, so a Pokémon's stats are summed once per comparator rather than
		 * once per comparison; storedComparator makes a new one for every sort.
		 */
		private final HashMap<String, Long> totals = new HashMap<String, Long>();

		public StatValueComparator(PTDictionary pokemon) {
			this.pokemon = pokemon;
		}

		private long totalOf(String key) {
			Long total = totals.get(key);
			if (total == null) {
				long[] stats = baseStats(pokemon, key);
				// For example, stats 45/49/49/65/65/45 give 318; a Pokémon with no entry or no
				// stats table caches 0.
				total = stats == null ? 0 : sum(stats);
				totals.put(key, total);
			}
			return total;
		}

		@Override
		public int compare(Object o1, Object o2) {
			long t1 = totalOf(((String[]) o1)[0]);
			long t2 = totalOf(((String[]) o2)[0]);
			// Reversed, so a total of 525 against 318 gives -1 and the higher total sorts first.
			if (t1 != t2) return t1 > t2 ? -1 : 1;
			return numberComparator.compare(o1, o2);
		}
	}

	/**
	 * The six base stats (HP, Attack, Defense, Sp. Atk, Sp. Def, Speed) of a Pokémon, or null when
	 * it or its stats are missing. A missing stat counts as 0.
	 */
	static long[] baseStats(PTDictionary pokemon, String key) {
		if (pokemon == null) return null;
		PTDictionary entry = (PTDictionary) pokemon.get(key);
		if (entry == null) return null;
		EncryptedStrings s = EncryptedStrings.getInstance();
		// A missing table under encText103 returns null, not six zeros, so callers can tell "no
		// stats" from zeros.
		PTDictionary stats = (PTDictionary) entry.get(s.encText103);
		if (stats == null) return null;
		String[] keys = { s.encText110, s.encText111, s.encText112, s.encText113, s.encText114, s.encText115 };
		long[] values = new long[keys.length];
		for (int i = 0; i < keys.length; i++) {
			Object v = stats.get(keys[i]);
			// A value that is present but is not a Number, such as a string, also counts as 0.
			values[i] = v instanceof Number ? ((Number) v).longValue() : 0;
		}
		return values;
	}

	private static long sum(long[] values) {
		long total = 0;
		for (long v : values) total += v;
		return total;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);
		// Runs after setContentView so that the views exist before subclasses use them.
		initRepository();
	}

	/**
	 * Takes the data BaseActivity loaded. Subclasses set up their adapter themselves.
	 */
	protected void initRepository() {
		// dataSource is whatever game holds at this moment; it can still be null, which
		// onOptionsItemSelected checks for.
		dataSource = game;
	}

	protected ListView getListView() {
		// Gives null when the layout has no listView; applyFilter allows for that.
		return (ListView) findViewById(R.id.listView);
	}

	protected void setListAdapter(ListAdapter adapter) {
		getListView().setAdapter(adapter);
	}

	/**
	 * Shows a Pokémon's base-stat total and its six base stats, e.g. "525: 78/84/78/109/85/100".
	 */
	protected void setDetailText(TextView tv, String key) {
		long[] s = dataSource == null ? null : baseStats(dataSource.getPokemonAvailable(), key);
		if (s == null) {
			tv.setText("");
		} else {
			// The total is the sum of the same six values, e.g. 45/49/49/65/65/45 shows "318:
			// 45/49/49/65/65/45".
			tv.setText(String.format("%d: %d/%d/%d/%d/%d/%d", sum(s), s[0], s[1], s[2], s[3], s[4], s[5]));
		}
	}

	/**
	 * The comparator of the stored sort key: 1 by name, above 1 by stats, else by number.
	 */
	private Comparator<Object> storedComparator() {
		int sortKey = settings.getSortKey();
		// Sort key 1 orders by row[0], the key, not by the shown name.
		if (sortKey == 1) return keyComparator;
		// The stats comparator reads dataSource, so this needs the data to be loaded.
		if (sortKey > 1) return new StatValueComparator(dataSource.getPokemonAvailable());
		return numberComparator;
	}

	/**
	 * Two lists, [marked, unmarked], of {key, name, number, image folder} rows over the game's
	 * Pokémon, each in the stored sort order.
	 */
	protected PTArray getPartitionedRows() {
		EncryptedStrings s = EncryptedStrings.getInstance();
		// Reading the current game loads its marks if nothing has yet.
		settings.getCurrentGame();

		PTArray marked = new PTArray();
		PTArray unmarked = new PTArray();
		for (Map.Entry<String, Object> entry : dataSource.getPokemonAvailable().entrySet()) {
			String key = entry.getKey();
			PTDictionary pkm = (PTDictionary) entry.getValue();
			Object name = pkm.get(s.encText91);
			Object number = pkm.get(s.encText89);
			Object folder = pkm.get(s.encText97);
			// number must be a Number on every entry, or the cast and call throw; name falls back
			// to the key, and folder may stay null.
			String[] row = new String[] {
				key,
				name != null ? name.toString() : key,
				String.valueOf(((Number) number).longValue()),
				folder != null ? folder.toString() : null
			};
			// Each Pokémon goes into exactly one of the two lists.
			if (settings.hasMark(key)) {
				marked.add(row);
			} else {
				unmarked.add(row);
			}
		}

		Comparator<Object> comparator = storedComparator();
		// Each group is sorted on its own, so marked rows stay ahead of unmarked rows whatever the
		// order.
		Collections.sort(marked, comparator);
		Collections.sort(unmarked, comparator);

		PTArray ret = new PTArray(2);
		ret.add(marked);
		ret.add(unmarked);
		return ret;
	}

	/**
	 * {key, name} rows of a table, with the name under encText87, sorted by name.
	 */
	private PTArray namedRows(PTDictionary table) {
		PTArray rows = new PTArray();
		if (table != null) {
			String nameKey = EncryptedStrings.getInstance().encText87;
			for (Map.Entry<String, Object> entry : table.entrySet()) {
				Object name = ((PTDictionary) entry.getValue()).get(nameKey);
				// Every table value must be a PTDictionary; when the name is missing, the key is
				// shown instead.
				rows.add(new String[] { entry.getKey(), name != null ? name.toString() : entry.getKey() });
			}
			// Ties on name are broken by key, so the order is the same on every run.
			Collections.sort(rows, nameComparator);
		}
		return rows;
	}

	/**
	 * The types: {type key, type name}.
	 */
	protected PTArray getTypeRows() {
		PTArray rows = new PTArray();
		for (String key : dataSource.getTypes().keySet()) {
			// The shown name comes from the key through GameInfo.typeName, not from the type
			// table's entries.
			rows.add(new String[] { key, GameInfo.typeName(key) });
		}
		Collections.sort(rows, nameComparator);
		return rows;
	}

	/**
	 * The egg groups.
	 */
	protected PTArray getEggGroupRows() {
		return namedRows(dataSource.getEggGroups());
	}

	/**
	 * The locations; empty for games without location tables.
	 */
	protected PTArray getLocationRows() {
		return namedRows(dataSource.getLocations());
	}

	/**
	 * The items.
	 */
	protected PTArray getItemRows() {
		return namedRows(dataSource.getItems());
	}

	protected PTArray getMoveRows() {
		return namedRows(dataSource.getMoves());
	}

	protected PTArray getAbilityRows() {
		return namedRows(dataSource.getAbilities());
	}

	/**
	 * The rows of a list screen, by its section title (the titles PKLstDexAct.categoryIndex reads);
	 * any other title gives the marked and unmarked Pokémon.
	 */
	protected ArrayList getListData(String title, Context ctx) {
		EncryptedStrings s = EncryptedStrings.getInstance();
		if (s.encText74.equals(title)) return getTypeRows();
		if (s.encText75.equals(title)) return getEggGroupRows();
		if (s.encText76.equals(title)) return getItemRows();
		if (s.encText78.equals(title)) return getMoveRows();
		if (s.encText79.equals(title)) return getAbilityRows();
		if (s.encText77.equals(title)) return getLocationRows();
		// Any unmatched title, including null, gets the Pokémon rows.
		return getPartitionedRows();
	}

	/**
	 * Shows a Pokémon list in the stored sort order.
	 */
	protected void setupList() {
		// Uses the same key mapping as storedComparator and updateMenuTitles, so all three must
		// change together.
		int sortKey = settings.getSortKey();
		if (sortKey == 1) {
			showAlphabetical();
		} else if (sortKey > 1) {
			showStats();
		} else {
			showNumbered();
		}
	}

	/**
	 * Titles the search item and checks the sort item of the stored sort key.
	 */
	protected void updateMenuTitles(Menu menu) {
		setMenuItemTitle(menu, R.id.search, EncryptedStrings.getInstance().encText28);

		int sortKey = settings.getSortKey();
		// A sort key of 0 or below checks the number item.
		int id = sortKey == 1 ? R.id.sort_name : (sortKey > 1 ? R.id.sort_stats : R.id.sort_number);
		MenuItem item = menu.findItem(id);
		if (item != null) item.setChecked(true);
	}

	/**
	 * Keeps the menu for later and titles the item, if the menu has it.
	 */
	protected void setMenuItemTitle(Menu menu, int id, String title) {
		// The menu is kept even when it has no item with this id.
		this.menu = menu;
		MenuItem item = menu.findItem(id);
		if (item != null) item.setTitle(title);
	}

	/**
	 * A search item only, for lists that cannot be sorted.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;
		// searchView is made only here, so it stays null until the menu is built;
		// refreshListForFilter returns early in that case.
		MenuItem item = menu.add(Menu.NONE, R.id.search, Menu.NONE, EncryptedStrings.getInstance().encText28);
		searchView = new SearchView(this);
		item.setActionView(searchView);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		setupSearch();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		int sortKey;
		if (id == R.id.sort_name) {
			sortKey = 1;
		} else if (id == R.id.sort_number) {
			sortKey = 0;
		} else if (id == R.id.sort_stats) {
			sortKey = 2;
		} else {
			return super.onOptionsItemSelected(item);
		}

		// The key is stored first: the adapters read it when they are made.
		settings.setSortKey(sortKey);
		item.setChecked(true);
		// Before the data has loaded there is nothing to sort yet.
		if (dataSource != null) {
			// setupList installs a new adapter with no filter, so refreshListForFilter is needed
			// afterwards to show the search results again.
			setupList();
			refreshListForFilter();
		}
		return true;
	}

	protected void setupSearch() {
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String newText) {
				applyFilter(newText);
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				// Left to the SearchView's default handling.
				return false;
			}
		});
	}

	/**
	 * Filters the shown list through its adapter's Filter.
	 */
	protected void applyFilter(String text) {
		ListView listView = getListView();
		ListAdapter adapter = listView == null ? null : listView.getAdapter();
		// A null text becomes "", which lets the filter show all rows.
		if (adapter instanceof Filterable) {
			((Filterable) adapter).getFilter().filter(text == null ? "" : text);
		}
	}

	/**
	 * Re-applies the current query. It is posted, so it reaches the adapter that the caller is about
	 * to set.
	 */
	protected void refreshListForFilter() {
		if (searchView == null) return;
		final String query = searchView.getQuery() == null ? "" : searchView.getQuery().toString();
		// An empty query is not re-applied, since a new adapter already shows every row.
		if (query.length() > 0) {
			// Posting waits for the list view's message queue, so this runs after the caller has
			// set its new adapter.
			getListView().post(new Runnable() {
				@Override
				public void run() {
					applyFilter(query);
				}
			});
		}
	}

	/**
	 * Puts an ad into the view group with that id, once.
	 */
	public static void loadAd(Activity activity, int layoutId, String adUnitId) {
		View view = activity.findViewById(layoutId);
		if (!(view instanceof ViewGroup)) return;
		ViewGroup container = (ViewGroup) view;
		// Only direct children are checked, so repeated calls on the same container add a single
		// AdView.
		for (int i = 0; i < container.getChildCount(); i++) {
			if (container.getChildAt(i) instanceof AdView) return;
		}
		AdView adView = new AdView(activity);
		adView.setAdUnitId(adUnitId);
		container.addView(adView);
		adView.loadAd();
	}
}
