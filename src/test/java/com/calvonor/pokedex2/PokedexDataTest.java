/*
 * Checks that PokedexData reshapes its tables when the game id changes. setGameId cuts abilities,
 * Pokémon, moves and types by generation, and swaps the item and location tables by group. Each
 * test keeps changing the one instance it gets, so every assert reads the state left by the
 * setGameId call before it.
 */
package com.calvonor.pokedex2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvonor.pokedex2.PKJSONSerializer.PTDictionary;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** PokedexData's per-game views of the shipped tables, as setGameId (the settings screen) sets them. */
public class PokedexDataTest extends AppTest {
	private static PokedexData data() {
		return ((PKApp) RuntimeEnvironment.getApplication()).getData(null); // game 24, Y
	}

	private static void keeps(PTDictionary table, String kept, String dropped) {
		// The key is passed as the failure message, so a failure names the key that broke.
		assertTrue(kept, table.containsKey(kept));
		assertFalse(dropped, table.containsKey(dropped));
	}

	private static Object text(PokedexData d, String item) {
		// Reads an item's text entry under the key held in encText121.
		return ((PTDictionary) d.getItems().get(item)).get(EncryptedStrings.getInstance().encText121);
	}

	@Test
	public void cutsTablesByGeneration() {
		PokedexData d = data(); // generation 6
		keeps(d.getAbilities(), "pixilate", "longreach"); // 182 | 203
		keeps(d.getPokemonAvailable(), "sylveon", "rowlet"); // 700 | 722
		keeps(d.getMoves(), "dazzlinggleam", "leafage"); // 605 | 670
		assertTrue(d.getTypes().containsKey("fairy"));
		assertFalse(d.getAbilities().containsKey("deltastream")); // 191: group 15 keeps below 189

		d.setGameId(25); // Omega Ruby, generation 6, group 16: below 200
		// Deltastream, dropped for game 24, comes back for 25. So setGameId rebuilds from the
		// shipped tables instead of only narrowing the current ones.
		assertTrue(d.getAbilities().containsKey("deltastream"));

		d.setGameId(17); // Black, generation 5
		keeps(d.getAbilities(), "moxie", "galewings"); // 153 | 177
		keeps(d.getPokemonAvailable(), "scraggy", "fletchling"); // 559 | 661
		keeps(d.getMoves(), "stoneedge", "disarmingvoice"); // 444 | 574
		keeps(d.getTypes(), "steel", "fairy");
		assertTrue(d.getTypes().containsKey("dark"));

		d.setGameId(30); // Sun, generation 7
		assertTrue(d.getAbilities().containsKey("longreach"));
		assertTrue(d.getPokemonAvailable().containsKey("rowlet"));
		assertTrue(d.getMoves().containsKey("leafage"));
	}

	@Test
	public void loadsItemsAndLocationsByGroup() {
		PokedexData d = data(); // group 15
		assertEquals("The Ball that never fails to catch.", text(d, "masterball"));
		assertTrue(d.getItems().containsKey("charizarditex"));
		assertNotNull(d.getLocations().get("santaluneforest"));
		assertNotNull(d.getItemLocations().get("revive"));
		assertNotNull(d.getPokemonLocations().get("pikachu"));

		d.setGameId(17); // group 11
		keeps(d.getItems(), "masterball", "charizarditex");
		assertEquals("A rare Ball that catches any wild Pokémon.", text(d, "masterball"));
		// For group 11 the location tables are null rather than empty, so a caller must check for
		// null before looking anything up.
		assertNull(d.getLocations());
		assertNull(d.getItemLocations());
		assertNull(d.getPokemonLocations());

		d.setGameId(25); // group 16
		assertEquals("The ultimate Ball, also found in Hoenn.", text(d, "masterball"));
		assertNull(d.getLocations());

		d.setGameId(30); // above 29: items7
		assertTrue(d.getItems().containsKey("normaliumz"));
		d.setGameId(23); // group 15 again
		// Going back from game 30 to game 23 removes the items7 entries and brings the group-15
		// locations back.
		assertFalse(d.getItems().containsKey("normaliumz"));
		assertNotNull(d.getLocations().get("lumiosecity"));
		d.setGameId(31); // items7 left whole
		assertTrue(d.getItems().containsKey("normaliumz"));
	}
}
