/*
 * Drives the list screens through Robolectric the way a user reaches them. launchMain and tap from
 * MainScreenTest build the main screen and capture the intent its row starts, and open builds the
 * list activity from that intent. open and search then drain the main looper so that work posted
 * there has finished before anything is read. The screens share the stored SettingsStore, so a
 * sort key or a mark set in one list is seen by the next list opened in the same test.
 */
package com.calvonor.pokedex2;

import static com.calvonor.pokedex2.MainScreenTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pl.droidsonroids.gif.GifImageView;

/** The list screens the main screen opens: PKLstDexAct for each section, PKLstNatAct for natures. */
public class ListScreensTest extends AppTest {
	/**
	 * Expected headers and menu titles are compared with this instance's fields rather than with
	 * literals, so these tests follow whatever those fields hold.
	 */
	final EncryptedStrings s = EncryptedStrings.getInstance();

	/** Opens the list of the main screen's row as a tap on it does, with the options menu its window makes. */
	static <T extends BaseSearchListActivity> ActivityController<T> open(Class<T> type, int row) throws Exception {
		// launchMain returns only once the main list has an adapter, so the tap below has rows to
		// click.
		PKMainAct main = launchMain();
		ActivityController<T> c = Robolectric.buildActivity(type, tap(main, main.getListView(), row)).setup();
		// Without this idle, rows posted to the main looper during setup would be missing when the
		// caller reads the list.
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	static List<String> search(BaseSearchListActivity act, String query) {
		// Passing false changes the text without submitting it. Filter results are delivered on
		// the main looper, and the idle below runs them before texts reads the rows.
		act.searchView.setQuery(query, false);
		shadowOf(Looper.getMainLooper()).idle();
		return texts(act.getListView());
	}

	@Test
	public void sortsByNameNumberAndStats() throws Exception {
		// Row 0 of the main screen is the Pokémon section, which opens in number order.
		PKLstDexAct act = open(PKLstDexAct.class, 0).get();
		ListView list = act.getListView();
		assertEquals(Arrays.asList("Bulbasaur", "Ivysaur", "Venusaur"), texts(list).subList(0, 3));

		// Sorting by stats stores key 2. The top row's detail shows the total followed by the six
		// stats: 78+130+111+130+85+100 = 634.
		act.onOptionsItemSelected(act.menu.findItem(R.id.sort_stats));
		assertEquals(2, act.settings.getSortKey());
		View top = list.getAdapter().getView(0, null, list);
		assertEquals("Mega Charizard X", ((TextView) top.findViewById(R.id.text)).getText().toString());
		TextView detail = top.findViewById(R.id.detail);
		assertEquals(View.VISIBLE, detail.getVisibility());
		assertEquals("634: 78/130/111/130/85/100", detail.getText().toString());
		// The row's image view asks for the form's sprite (40 dp at density 1).
		assertEquals("https://localhost/new-pokemon/40/006-mega-x.png", ((GifImageView) top.findViewById(R.id.imgVw)).url);
		assertEquals("Lapras", texts(list).get(1));

		// The name sort hides the detail line again, so only the stats sort shows it.
		act.onOptionsItemSelected(act.menu.findItem(R.id.sort_name));
		assertEquals(Arrays.asList("Abra", "Bulbasaur", "Charizard"), texts(list).subList(0, 3));
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.detail).getVisibility());

		// The key is kept: the next list opens sorted by name, its menu checked so.
		PKLstDexAct next = open(PKLstDexAct.class, 0).get();
		assertEquals("Abra", texts(next.getListView()).get(0));
		assertTrue(next.menu.findItem(R.id.sort_name).isChecked());
		// sort_number stores key 0 and brings back number order with Bulbasaur first.
		next.onOptionsItemSelected(next.menu.findItem(R.id.sort_number));
		assertEquals(0, next.settings.getSortKey());
		assertEquals("Bulbasaur", texts(next.getListView()).get(0));
	}

	@Test
	public void eachSectionListAndItsSearch() throws Exception {
		// main screen row, rows shown, a query, the rows it leaves
		Object[][] cases = {
			{0, 19, "6", new String[] {"Charizard", "Mega Charizard X"}},
			{1, 18, "fi", new String[] {"Fighting", "Fire"}},
			{2, 15, "water", new String[] {"Water 1", "Water 2", "Water 3"}},
			{3, 3, "route", new String[] {"Route 12"}},
			{4, 13, "ball", new String[] {"Poké Balls", "Great Ball", "Master Ball", "Poké Ball", "Ultra Ball"}},
			{6, 45, "slash", new String[] {"Air Slash"}},
			{7, 32, "guard", new String[] {"Friend Guard", "Magic Guard", "Wonder Guard"}},
		};
		// Each case opens a fresh list from its own main-screen row. Row 5 is left out because it
		// opens PKLstNatAct, which is tested on its own below.
		for (Object[] c : cases) {
			PKLstDexAct act = open(PKLstDexAct.class, (Integer) c[0]).get();
			List<String> all = texts(act.getListView());
			// c[1] is a boxed Integer and all.size() is boxed too, so assertEquals(Object, Object)
			// compares the two values.
			assertEquals(c[1], all.size());
			assertEquals(Arrays.asList((String[]) c[3]), search(act, (String) c[2]));
			// An empty query must bring back exactly the unfiltered rows, in their first order.
			assertEquals(all, search(act, ""));
		}
	}

	@Test
	public void marksPokemonFromTheListAndThePage() throws Exception {
		ActivityController<PKLstDexAct> c = open(PKLstDexAct.class, 0);
		PKLstDexAct act = c.get();
		ListView list = act.getListView();
		// The markPokemon item starts an action mode. The test reads it from the private
		// actionMode field by reflection.
		act.onOptionsItemSelected(act.menu.findItem(R.id.markPokemon));
		ActionMode mode = (ActionMode) field(act, "actionMode");
		MenuItem clear = mode.getMenu().findItem(R.id.clearAll);
		// While nothing is marked, clearAll has the encText15 title and is disabled.
		assertEquals(s.encText15, clear.getTitle());
		assertFalse(clear.isEnabled());

		// Row 7 is Pikachu in number order, and in marking mode each row shows its checkbox.
		View pikachu = list.getAdapter().getView(7, null, list);
		CheckBox box = pikachu.findViewById(R.id.chkBox);
		assertEquals(View.VISIBLE, box.getVisibility());
		// A click toggles both the box and the stored mark, which is keyed by the lower-case name.
		// Any mark switches the clearAll title to encText16 and enables the item, and a second
		// click undoes both.
		list.performItemClick(pikachu, 7, 7);
		assertTrue(box.isChecked());
		assertTrue(act.settings.hasMark("pikachu"));
		assertEquals(s.encText16, clear.getTitle());
		assertTrue(clear.isEnabled());
		list.performItemClick(pikachu, 7, 7);
		assertFalse(act.settings.hasMark("pikachu"));
		assertEquals(s.encText15, clear.getTitle());

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		list.performItemClick(pikachu, 7, 7);
		// With Bulbasaur and Pikachu marked, clearAll empties the store and disables itself. Row 7
		// is then rendered again, so the unchecked box shows that getView reads the store and not
		// the old view.
		mode.getMenu().performIdentifierAction(R.id.clearAll, 0);
		assertEquals(0, act.settings.getMarkCount());
		assertFalse(clear.isEnabled());
		pikachu = list.getAdapter().getView(7, null, list);
		assertFalse(((CheckBox) pikachu.findViewById(R.id.chkBox)).isChecked());
		list.performItemClick(pikachu, 7, 7);
		// Pikachu alone is marked again before the mode ends. Ending the mode sets
		// PKMainAct.refreshPending and groups the list: encText72 heads the marked rows, and
		// encText73 heads the rest, starting with Bulbasaur.
		mode.finish();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(PKMainAct.refreshPending);
		assertEquals(Arrays.asList(s.encText72, "Pikachu", s.encText73, "Bulbasaur"), texts(list).subList(0, 4));

		// The star on the Pokémon page toggles the same mark; the list regroups on return.
		// (A row tapped here opens tag 0: PKDexAct.sectionIdOf cannot read the hidden title.)
		Intent page = new Intent(act, PKDexAct.class).putExtra("tag", 1).putExtra("key", "bulbasaur");
		PKDexAct dex = Robolectric.buildActivity(PKDexAct.class, page).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View star = dex.findViewById(R.id.markBtn);
		star.performClick();
		assertTrue(act.settings.hasMark("bulbasaur"));
		// The pause and resume of the list's controller is what regroups it. Bulbasaur now joins
		// the marked group ahead of Pikachu, in number order.
		c.pause().resume();
		assertEquals(Arrays.asList(s.encText72, "Bulbasaur", "Pikachu", s.encText73), texts(list).subList(0, 4));
		// The second star click removes the mark the first one added.
		star.performClick();
		assertFalse(act.settings.hasMark("bulbasaur"));
	}

	@Test
	public void pokemonFilterWithMarks() throws Exception {
		SettingsStore st = SettingsStore.getInstance(RuntimeEnvironment.getApplication());
		st.getCurrentGame();
		st.toggleMark("pikachu", true);
		st.toggleMark("eevee", true);
		PKLstDexAct act = open(PKLstDexAct.class, 0).get();
		List<String> all = texts(act.getListView());
		// Marks stored before opening give a grouped list straight away. Marked rows come in
		// number order (Pikachu, then Eevee) under encText72, and the encText73 header sits at row
		// 3.
		assertEquals(Arrays.asList(s.encText72, "Pikachu", "Eevee", s.encText73, "Bulbasaur"), all.subList(0, 5));
		// The filter's worker step (off the main thread on a device) leaves the shown rows' headers.
		Filter filter = ((Filterable) act.getListView().getAdapter()).getFilter();
		// performFiltering is protected, so it is called through reflection on the test thread
		// without publishResults. Row 3 still being a header (view type 1) shows that this step
		// left the shown adapter alone.
		Method work = filter.getClass().getDeclaredMethod("performFiltering", CharSequence.class);
		work.setAccessible(true);
		work.invoke(filter, "25");
		assertEquals(1, act.getListView().getAdapter().getItemViewType(3));
		// Names and numbers match in both groups; a group without a match loses its header.
		assertEquals(Arrays.asList(s.encText72, "Pikachu"), search(act, "25"));
		assertEquals(Arrays.asList(s.encText73, "Charmander", "Charmeleon", "Charizard", "Mega Charizard X"),
				search(act, "char"));
		// After "char" the only header left is the first row, view type 1.
		assertEquals(1, act.getListView().getAdapter().getItemViewType(0));
		// "megax" matches no row, not even "Mega Charizard X", whose shown name has spaces. Both
		// headers go as well, so the list is empty.
		assertEquals(Arrays.asList(), search(act, "megax"));
		assertEquals(all, search(act, ""));
		// Clearing the query brings back both groups, with the second header again at row 3.
		assertEquals(1, act.getListView().getAdapter().getItemViewType(3));
	}

	/**
	 * Collects the checked sort items in a fixed order. A one-element result shows that the three
	 * items behave as a single choice.
	 */
	static List<Integer> checkedSorts(PKLstNatAct act) {
		List<Integer> ids = new ArrayList<>();
		for (int id : new int[] { R.id.s_name, R.id.s_inc, R.id.s_desc }) {
			if (act.menu.findItem(id).isChecked()) ids.add(id);
		}
		return ids;
	}

	@Test
	public void naturesSortedThreeWaysAndSearched() throws Exception {
		// Row 5 of the main screen opens the 25 natures, sorted by name.
		PKLstNatAct act = open(PKLstNatAct.class, 5).get();
		ListView list = act.getListView();
		assertEquals(25, list.getAdapter().getCount());
		assertEquals(Arrays.asList("Adamant", "Bashful", "Bold"), texts(list).subList(0, 3));
		assertEquals(Arrays.asList(R.id.s_name), checkedSorts(act));

		act.onOptionsItemSelected(act.menu.findItem(R.id.s_inc));
		assertEquals("Bashful", texts(list).get(0));
		// Under s_inc, rows 5 to 8 are in name order. Under s_desc, the same rows hold other
		// natures in a different order, so each key sorts on its own basis.
		assertEquals(Arrays.asList("Adamant", "Brave", "Lonely", "Naughty"), texts(list).subList(5, 9));
		assertEquals(Arrays.asList(R.id.s_inc), checkedSorts(act));
		act.onOptionsItemSelected(act.menu.findItem(R.id.s_desc));
		assertEquals(Arrays.asList("Bold", "Modest", "Calm", "Timid"), texts(list).subList(5, 9));
		assertEquals(Arrays.asList(R.id.s_desc), checkedSorts(act));
		act.onOptionsItemSelected(act.menu.findItem(R.id.s_name));
		assertEquals("Adamant", texts(list).get(0));
		assertEquals(Arrays.asList(R.id.s_name), checkedSorts(act));

		// A name contains the query; a raised/lowered stat or a flavour equals it.
		assertEquals(Arrays.asList("Adamant"), search(act, "ad"));
		// "spicy" appears in none of these names, so these eight match on their flavour alone.
		assertEquals(Arrays.asList("Adamant", "Bold", "Brave", "Calm", "Lonely", "Modest", "Naughty", "Timid"),
				search(act, "spicy"));
		assertEquals(25, search(act, "").size());
	}
}
