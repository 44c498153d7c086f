/*
 * Starts an ApiServer for each test on a free port, serving a properties file, and points the
 * static ApiClient.baseUrl at it. The strategy screen is reached as a user reaches it: open the
 * Pokémon page, wait for its third tab, click a strategy row and build the activity that click
 * starts. The asserts read the text and visibility of the screen's fields.
 */
package com.calvonor.pokedex2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import apiserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The strategy screen, opened from a row of a Pokémon's strategies tab, which the stand-in web
 * API fills (GET /strategies/<generation>/<number>/).
 */
public class PKStrategyActTest extends AppTest {
	private final EncryptedStrings es = EncryptedStrings.getInstance();
	private ApiServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which server.port() reports. baseUrl is static
		// and must be set before any screen makes a request.
		server = ApiServer.start(0, "stubs/apiserver/api-data.properties");
		ApiClient.baseUrl = "http://127.0.0.1:" + server.port();
	}

	@After
	public void stopServer() {
		// Runs even when a test fails, so the port is always released.
		server.stop();
	}

	/** Opens the Pokémon's strategies tab, clicks strategy row i and opens the screen it starts. */
	private static PKStrategyAct openStrategy(String pokemon, int i) throws Exception {
		final PKDexAct dex = openDex(1, pokemon);
		// The test waits for a third tab before reading page 2. Reading it earlier could find no
		// strategy list.
		idleUntil(() -> dex.getActionBar().getTabCount() == 3);
		ListView list = (ListView) page(dex, 2).findViewById(R.id.listView);
		// A null view is passed, so the row's listener gets only the position to work with.
		list.performItemClick(null, i, i);
		Intent next = shadowOf(dex).getNextStartedActivity();
		assertEquals(PKStrategyAct.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(PKStrategyAct.class, next).setup().get();
	}

	private static String text(PKStrategyAct act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	private static int shown(PKStrategyAct act, int id) {
		return act.findViewById(id).getVisibility();
	}

	@Test
	public void showsStrategy() throws Exception {
		PKStrategyAct act = openStrategy("charizard", 0);
		assertEquals("Mega Charizard Y: Sun Special Attacker", text(act, R.id.pkm_name));
		assertEquals("Blaze", text(act, R.id.abi));
		assertEquals("Charizardite Y", text(act, R.id.itm));
		assertEquals("Timid", text(act, R.id.nat));
		assertEquals("Flamethrower", text(act, R.id.mv1));
		assertEquals("Roost", text(act, R.id.mv4));
		// IVs: only Attack is not 31; EVs: HP 4, Sp. Atk 252, Speed 252, the 0s left out
		assertEquals(es.encText58, text(act, R.id.ivs));
		// The EVs that are not zero are joined with " / " in the order HP, Sp. Atk, Speed.
		assertEquals(es.encText57 + " / " + es.encText60 + " / " + es.encText62, text(act, R.id.evs));
		assertTrue(text(act, R.id.desc).contains("Drought starts the sun"));
	}

	/** A strategy without item and moveset, all IVs 31 (Pikachu in Sun): those rows are hidden. */
	@Test
	public void hidesRowsTheStrategyLacks() throws Exception {
		// Game 30 is stored before the page opens, so the strategy fetched is the one for that
		// game.
		SettingsStore.getInstance(RuntimeEnvironment.getApplication()).selectGame(30);
		PKStrategyAct act = openStrategy("pikachu", 0);
		assertEquals("Lightning Rod", text(act, R.id.abi));
		// Each missing field is hidden together with its title row, while EVs stay shown.
		int[] gone = {R.id.itm, R.id.itm_title, R.id.mv1, R.id.mv1_title, R.id.mv4, R.id.mv4_title, R.id.ivs, R.id.ivs_title};
		for (int id : gone) assertEquals(View.GONE, shown(act, id));
		assertEquals(View.VISIBLE, shown(act, R.id.evs));
	}
}
