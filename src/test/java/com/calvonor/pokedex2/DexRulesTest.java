/*
 * Checks TypeChart products and the per-generation move lists on the shipped data. chart selects a
 * game in SettingsStore and returns the effectiveness bytes for a one- or two-type defender. The
 * move tests reuse DexScreensTest's helpers, so rows read as a name plus any visible level. Game
 * ids 17, 24 and 30 serve for generations 5, 6 and 7.
 */
package com.calvonor.pokedex2;

import static com.calvonor.pokedex2.DexScreensTest.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules under the dex screens: type chart products and choice, learn codes. */
public class DexRulesTest extends AppTest {

	/**
	 * Only the settings change here, and TypeChart receives that SettingsStore directly.
	 */
	static byte[] chart(int game, int type1, int type2) {
		SettingsStore st = SettingsStore.getInstance(RuntimeEnvironment.getApplication());
		st.selectGame(game);
		return TypeChart.getEffectiveness(type1, type2, st);
	}

	@Test
	public void typeChartProductsAndChoice() {
		// Fire/Flying: Rock x4, Ground x0, Grass x0.25, Fighting 1 x 0.5
		byte[] fireFlying = chart(24, 2, 10);
		// The bytes are four times the multiplier: 16 is ×4, 0 is ×0, 1 is ×0.25 and 2 is ×0.5.
		// Indices 13, 9, 4 and 7 are Rock, Ground, Grass and Fighting in chart order.
		assertEquals("16 0 1 2", fireFlying[13] + " " + fireFlying[9] + " " + fireFlying[4] + " " + fireFlying[7]);
		// Electric/Steel against Ghost, Dark, Fairy: generation 6 charts Steel anew and has Fairy
		for (int game : new int[] {24, 30}) {
			byte[] m = chart(game, 5, 17);
			// Defender 5 with 17; indices 14, 16 and 18 are Ghost, Dark and Fairy, so "4 4 2"
			// reads ×1, ×1, ×0.5.
			assertEquals("4 4 2", m[14] + " " + m[16] + " " + m[18]);
			assertEquals(0, chart(game, 18, 0)[15]); // Fairy against Dragon
		}
		byte[] m = chart(17, 5, 17);
		// In game 17 the same defender reads ×0.5, ×0.5, ×1.
		assertEquals("2 2 4", m[14] + " " + m[16] + " " + m[18]);
		byte[] neutral = new byte[19];
		Arrays.fill(neutral, (byte) 4);
		// All 19 bytes, column 0 included, are 4.
		assertArrayEquals(neutral, chart(17, 18, 0)); // no Fairy row before generation 6
	}

	@Test
	public void learnCodesOfTheCurrentGeneration() {
		// Pikachu learns Growl and Quick Attack at other levels in generations 5 and 6
		List<String> gen6 = rows(list(page(open(1, "pikachu"), 1)));
		assertTrue(gen6.containsAll(Arrays.asList("Growl LV.5", "Quick Attack LV.10", "Thunderbolt LV.42")));
		assertFalse(gen6.contains("Growl LV.1"));
		game(17);
		List<String> gen5 = rows(list(page(open(1, "pikachu"), 1)));
		assertTrue(gen5.containsAll(Arrays.asList("Growl LV.1", "Quick Attack LV.13", "Thunderbolt LV.29")));
		assertFalse(gen5.contains("Growl LV.5"));

		// Ivysaur learns Growl at levels 1 and 3: once among the move's learners
		game(24);
		List<String> growl = rows(list(page(open(2, "growl"), 1)));
		// Two learn levels still yield one row per species.
		assertEquals(1, Collections.frequency(growl, "Ivysaur"));
		// Eevee learns Charm by the special method (S) in generation 6: its own section, last
		List<String> eevee = rows(list(page(open(1, "eevee"), 1)));
		// The last two rows are the special-method section header and its single move.
		assertEquals(Arrays.asList(s().encText42, "Charm"), eevee.subList(eevee.size() - 2, eevee.size()));

		// Surf is TM-only up to generation 6: in generation 7 its learners and Tauros' move go to "other"
		game(30);
		assertEquals(Arrays.asList(s().encText43, "Tauros", "Lapras"),
				rows(list(page(open(2, "surf"), 1))));
		List<String> tauros = rows(list(page(open(1, "tauros"), 1)));
		assertEquals(Arrays.asList(s().encText43, "Surf"), tauros.subList(tauros.size() - 2, tauros.size()));
	}
}
