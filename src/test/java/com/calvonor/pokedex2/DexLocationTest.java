/*
 * Opens location entries with tag 7 and checks the four tabs: the main page with name,
 * description, image slider and info lines, then the items, wild encounter and trainer lists. List
 * rows are rendered through each adapter, and a click is judged by the tag and key of the next
 * started activity. The second test switches both the selected game and the loaded data to game 23
 * and reopens the screens. It compares which game-specific rows and sections appear before and
 * after the switch.
 */
package com.calvonor.pokedex2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The location screen (PKDexAct tag 7, DexLocationFragment) on the shipped group-15 data. */
public class DexLocationTest extends AppTest {
	private final EncryptedStrings es = EncryptedStrings.getInstance();

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The list of page p: its rows rendered through the adapter. */
	private static View[] rows(PKDexAct act, int p) {
		ListView list = (ListView) page(act, p).findViewById(R.id.listView);
		ListAdapter a = list.getAdapter();
		View[] rows = new View[a.getCount()];
		// getView(i, null, list) builds every row fresh, so rows outside the visible area are
		// checked too.
		for (int i = 0; i < rows.length; i++) rows[i] = a.getView(i, null, list);
		return rows;
	}

	/** Clicks row i of page p's list and returns the {tag, key} of the screen it opens. */
	private static String click(PKDexAct act, int p, int i) {
		ListView list = (ListView) page(act, p).findViewById(R.id.listView);
		// No view is passed, which works only while the click listener uses the position and id
		// rather than the view.
		list.performItemClick(null, i, i);
		Intent next = shadowOf(act).getNextStartedActivity();
		// An intent without these extras reads as "0 null".
		return next.getIntExtra("tag", 0) + " " + next.getStringExtra("key");
	}

	@Test
	public void showsLocationInY() {
		PKDexAct act = openDex(7, "santaluneforest");
		ActionBar bar = act.getActionBar();
		assertEquals(4, bar.getTabCount());
		assertEquals("Santalune Forest", bar.getTabAt(0).getText());
		assertEquals(es.encText126, bar.getTabAt(1).getText());
		assertEquals(es.encText125, bar.getTabAt(2).getText());
		assertEquals(es.encText123, bar.getTabAt(3).getText());

		View main = page(act, 0);
		assertEquals("Santalune Forest", text(main, R.id.name));
		assertEquals("A gentle forest between Route 2 and Route 3, full of Bug-type Pokémon and sunlight.", text(main, R.id.desc));
		SliderLayout slider = (SliderLayout) main.findViewById(R.id.slider);
		// The indicator holds one child per slide, so 2 means two images.
		assertEquals(2, slider.getPagerIndicator().getChildCount());
		for (int i = 0; i < 2; i++) {
			slider.setCurrentPosition(i, false);
			assertEquals("https://localhost/loc/santaluneforest-" + (i + 1) + ".png", slider.getCurrentSlider().getUrl());
			// the caption is the hidden format encText136 (generation, caption): its token
			assertEquals(es.encText136, slider.getCurrentSlider().getDescription());
		}
		LinearLayout info = (LinearLayout) main.findViewById(R.id.infoLayout);
		// Four children in all; the first two are a label and its value.
		assertEquals(4, info.getChildCount());
		assertEquals("• Connects", ((TextView) info.getChildAt(0)).getText().toString());
		assertEquals("Route 2 and Route 3", ((TextView) info.getChildAt(1)).getText().toString());

		View[] items = rows(act, 1);
		assertEquals(2, items.length);
		assertEquals("Poké Ball", text(items[0], R.id.text));
		assertEquals("On the path", text(items[0], R.id.detail));
		// Row 1, the second item, opens tag 3 with key "potion".
		assertEquals("3 potion", click(act, 1, 1));

		View[] wild = rows(act, 2);
		assertEquals(2, wild.length);
		// Row 0 is a section header, so the first species row, and the one clicked below, is index
		// 1.
		assertEquals("Tall grass", text(wild[0], R.id.section_header_text));
		assertEquals("Pikachu", text(wild[1], R.id.text));
		assertEquals(es.encText143, text(wild[1], R.id.detail)); // levels 3-5
		assertEquals("5%", text(wild[1], R.id.right_detail));
		assertEquals("1 pikachu", click(act, 2, 1));

		View[] trainers = rows(act, 3);
		assertEquals(2, trainers.length);
		View bug = trainers[1];
		assertEquals("Bug Catcher", text(bug, R.id.name));
		assertEquals(es.encText129, text(bug, R.id.reward));
		// Each trainer row has fixed party slots; unused slots are GONE, and the first trainer
		// shows none.
		View slot = bug.findViewById(R.id.pkm_rw_1);
		assertEquals("Lvl.3", text(slot, R.id.level));
		assertEquals("Fletchling", text(slot, R.id.name));
		assertEquals(View.VISIBLE, slot.getVisibility());
		assertEquals(View.GONE, bug.findViewById(R.id.pkm_rw_2).getVisibility());
		assertEquals(View.GONE, trainers[0].findViewById(R.id.pkm_rw_1).getVisibility());
	}

	/**
	 * Lumiose City holds an X-only item and an encounter section whose one row is X-only: in Y
	 * both are gone, section and all; in X they show. Its name carries an area, its one image
	 * comes from its own url field.
	 */
	@Test
	public void filtersRowsAndSectionsByGame() {
		// Opened in the game selected at start, before the switch further down.
		PKDexAct y = openDex(7, "lumiosecity");
		View main = page(y, 0);
		assertEquals(es.encText140, text(main, R.id.name)); // name with area, hidden format
		SliderLayout slider = (SliderLayout) main.findViewById(R.id.slider);
		assertEquals(1, slider.getPagerIndicator().getChildCount());
		assertEquals("https://localhost/loc/lumiosecity-1.png", slider.getCurrentSlider().getUrl());
		View[] items = rows(y, 1);
		assertEquals(1, items.length);
		assertEquals("Revive", text(items[0], R.id.text));
		View[] wild = rows(y, 2);
		assertEquals(3, wild.length);
		assertEquals("Charmander", text(wild[2], R.id.text));
		assertEquals(es.encText142, text(wild[2], R.id.detail)); // level 10 alone

		// Route 12's items are all X-only: in Y its items tab is an empty list
		assertEquals(0, rows(openDex(7, "route12"), 1).length);

		// Settings and loaded data both change, one after the other, before the screen is
		// reopened.
		SettingsStore.getInstance(RuntimeEnvironment.getApplication()).selectGame(23);
		((PKApp) RuntimeEnvironment.getApplication()).getData(null).setGameId(23);
		PKDexAct x = openDex(7, "lumiosecity");
		items = rows(x, 1);
		assertEquals(2, items.length);
		assertEquals("Charizardite X", text(items[0], R.id.text));
		// Index 0, the first item, opens tag 3 "charizarditex".
		assertEquals("3 charizarditex", click(x, 1, 0));
		wild = rows(x, 2);
		// Five rows against three before: the added section header "Trade" at index 3 and its one
		// row at index 4.
		assertEquals(5, wild.length);
		assertEquals("Trade", text(wild[3], R.id.section_header_text));
		assertEquals("Eevee", text(wild[4], R.id.text));
	}
}
