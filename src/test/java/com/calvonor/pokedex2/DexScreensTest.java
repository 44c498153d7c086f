/*
 * Exercises PKDexAct for tags 1 to 6 on the shipped data: species, move, item, ability, type and
 * egg group pages, plus navigation, the cry player and sending to another app. Helpers open a
 * screen with the extras the main screen uses, page the pager to a tab, and flatten views into
 * joined text or row lists. That way one assertEquals covers a whole layout. Tests that need web
 * replies start ApiServer on port 0 and point ApiClient.baseUrl at it. stopServer restores the
 * previous URL after every test so later tests do not reach a stopped server.
 */
package com.calvonor.pokedex2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.calvonor.pokedex2.UI.PKTypBtn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** The dex screens (PKDexAct and its tab fragments) as the app opens them, on the shipped data. */
public class DexScreensTest extends AppTest {
	static EncryptedStrings s() { return EncryptedStrings.getInstance(); }

	apiserver.ApiServer server;
	/**
	 * Captured when the test object is built, before serve changes it, so stopServer can restore
	 * it.
	 */
	final String baseUrl = ApiClient.baseUrl;

	/** The stand-in web API, in this process; ApiClient asks it. */
	void serve() throws Exception {
		server = apiserver.ApiServer.start(0, "stubs/apiserver/api-data.properties");
		ApiClient.baseUrl = "http://127.0.0.1:" + server.port();
	}

	@After
	public void stopServer() {
		// server stays null in tests that never call serve.
		if (server != null) server.stop();
		ApiClient.baseUrl = baseUrl;
	}

	/** Chooses the game as the settings screen does. */
	static void game(int id) {
		PKApp app = (PKApp) RuntimeEnvironment.getApplication();
		SettingsStore.getInstance(app).selectGame(id);
		// Settings and loaded data switch together, so screens opened afterwards see the new game
		// whichever of the two they read.
		app.getData(null).setGameId(id);
	}

	/** As PKMainAct opens an entry. */
	static Intent intent(int tag, String key) {
		// tpclss names the screen that a long press of back returns to, as
		// deepNavigationTipAndLongPressBack checks.
		return new Intent(RuntimeEnvironment.getApplication(), PKDexAct.class).putExtra("tag", tag)
				.putExtra("key", key).putExtra("tpclss", PKMainAct.class);
	}

	static PKDexAct launch(Intent in) {
		return Robolectric.buildActivity(PKDexAct.class, in).setup().get();
	}

	static PKDexAct open(int tag, String key) {
		return launch(intent(tag, key));
	}

	/** Pages the pager to tab i and gives that tab's view. */
	static View page(PKDexAct a, int i) {
		// Uses PKDexAct's pager field directly instead of looking the pager up by id.
		a.pager.setCurrentItem(i);
		shadowOf(Looper.getMainLooper()).idle();
		return a.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i).getView();
	}

	/** The texts of the views, "_" for one not visible. */
	static String texts(View v, int... ids) {
		List<String> out = new ArrayList<>();
		for (int id : ids) {
			TextView t = v.findViewById(id);
			// GONE and INVISIBLE both give "_", so "_" in an expected string means hidden, not
			// empty text.
			out.add(t.getVisibility() == View.VISIBLE ? t.getText().toString() : "_");
		}
		return String.join(" ", out);
	}

	static ListView list(View v) {
		return v.findViewById(R.id.listView);
	}

	/** The rows as shown: a header's text, or a row's name and its level if one shows. */
	static List<String> rows(ListView l) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			View v = l.getAdapter().getView(i, null, l);
			TextView t = v.findViewById(R.id.section_header_text);
			// Headers carry section_header_text and other rows carry text; a row with neither
			// leaves t null and fails.
			if (t == null) t = v.findViewById(R.id.text);
			TextView lv = v.findViewById(R.id.level);
			// A hidden level adds nothing, so rows read "Growl LV.5" but just "Charm".
			out.add(t.getText() + (lv != null && lv.getVisibility() == View.VISIBLE ? " " + lv.getText() : ""));
		}
		return out;
	}

	static Intent next(Activity a) {
		// Each call removes the next intent from the shadow's queue and returns null once none are
		// left, which sendToGame relies on.
		return shadowOf(a).getNextStartedActivity();
	}

	static Intent click(Activity a, ListView l, int pos) {
		// Passes a freshly built row view, with the position also used as the id.
		l.performItemClick(l.getAdapter().getView(pos, null, l), pos, pos);
		return next(a);
	}

	static void assertDex(Intent in, int tag, String key) {
		assertEquals(PKDexAct.class.getName(), in.getComponent().getClassName());
		assertEquals(tag, in.getIntExtra("tag", 0));
		assertEquals(key, in.getStringExtra("key"));
	}

	static View withText(View v, String text) {
		// Depth-first in child order: the first match wins, or null if there is none.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	@Test
	public void pokemonPage() throws Exception {
		serve();
		PKDexAct a = open(1, "venusaur");
		View v = page(a, 0);
		// Eight views joined in order; the hidden third ability shows as "_".
		assertEquals("#003 Venusaur Grass Poison Overgrow Chlorophyll(H) _ " + s().encText12,
				texts(v, R.id.dex_num, R.id.pkm_name, R.id.type1, R.id.type2, R.id.abi1, R.id.abi2, R.id.abi3, R.id.gender_text));
		// The stat figures checked next fit level 100. HP runs from 2×80+110 = 270 to
		// 2×80+31+63+110 = 364. Attack runs from (2×82+5)×0.9 = 152.1, shown as 152, to
		// (2×82+31+63+5)×1.1 = 289.3, shown as 289.
		assertEquals("Bulbasaur LV.16 Ivysaur LV.32 Venusaur",
				texts(v, R.id.evo_btn1, R.id.evo_lv1, R.id.evo_btn2, R.id.evo_lv2, R.id.evo_btn3));
		// HP has its own formula; the others take the 0.9 / 1.1 natures
		assertEquals("80 270 364 82 152 289 525 Monster Grass", texts(v, R.id.st_hp, R.id.mn_hp, R.id.mx_hp,
				R.id.st_atk, R.id.mn_atk, R.id.mx_atk, R.id.st_total, R.id.egggp1, R.id.egggp2));
		assertTrue(texts(v, R.id.desc).startsWith("\u3000\u3000After a rainy day")); // game 24's text
		assertEquals(View.GONE, v.findViewById(R.id.locationLayout).getVisibility());

		ImageButton star = v.findViewById(R.id.markBtn);
		star.performClick();
		assertTrue(SettingsStore.getInstance(a).hasMark("venusaur"));
		// Marking sets both list screens' refresh flags, which clearStatics resets after the test.
		assertTrue(PKLstDexAct.needsRefresh && PKMainAct.refreshPending);
		// getCreatedFromResId tells which drawable resource the button now shows.
		assertEquals(R.drawable.star_yel, shadowOf(star.getDrawable()).getCreatedFromResId());

		// moves: its own level-up, TM sections, then each earlier stage's under the format titles
		// (the data names each pre-evolution capitalized, as the evolution chain reads it)
		ListView l = list(page(a, 1));
		List<String> r = rows(l);
		// The 46 rows are sampled at section edges, with headers at 0, 11, 21, 28, 34, 39 and 44.
		assertEquals(46, r.size());
		assertEquals(Arrays.asList(s().encText38, "Solar Beam LV.53", s().encText30, "Solar Beam LV.44",
				s().encText30, "Razor Leaf LV.19", s().encText39, s().encText32, s().encText32, s().encText37, "Charm"),
				Arrays.asList(r.get(0), r.get(10), r.get(11), r.get(20), r.get(21), r.get(27), r.get(28),
						r.get(34), r.get(39), r.get(44), r.get(45)));
		// Both Growl levels appear among the first section's rows 1 to 10.
		assertTrue(r.subList(1, 11).containsAll(Arrays.asList("Growl LV.1", "Growl LV.3")));
		// Row 10 is Solar Beam, so its click opens tag 2 "solarbeam".
		assertDex(click(a, l, 10), 2, "solarbeam");

		// the server has strategies for generation 6, number 3: a third tab
		idleUntil(() -> a.getActionBar().getTabCount() == 3);
		l = list(page(a, 2));
		assertEquals(2, a.getActionBar().getSelectedNavigationIndex());
		assertEquals(Arrays.asList("Mega Venusaur: Trick Room Attacker"), rows(l));
		assertEquals(PKStrategyAct.class.getName(), click(a, l, 0).getComponent().getClassName());
		// The click stores the adapter's item in the static PKDexAct.selectedEntry, which
		// clearStatics resets.
		assertEquals(l.getAdapter().getItem(0), PKDexAct.selectedEntry);
		a.getActionBar().selectTab(a.getActionBar().getTabAt(1));
		// Selecting tab 1 on the action bar moves the pager to item 1, so tabs and pager stay in
		// step.
		assertEquals(1, a.pager.getCurrentItem());
	}

	@Test
	public void typeDefenceChart() {
		// The same lone Fairy defender in games 24 and 17. Game 24 gives Fighting ×0.5, Poison ×2,
		// Bug ×0.5, Dragon ×0, Dark ×0.5 and Steel ×2, while game 17 gives ×1 throughout.
		for (int g : new int[] {24, 17}) {
			game(g);
			PKDexAct a = open(1, "clefairy");
			page(a, 0).findViewById(R.id.effLabel1).performClick();
			Intent in = next(a);
			assertEquals(PKTypBtn.colorFairy, in.getIntExtra("type1", 0));
			// A single-typed defender leaves type2 out, so PKDefChartAct reads it as 0.
			assertFalse(in.hasExtra("type2"));
			PKDefChartAct c = Robolectric.buildActivity(PKDefChartAct.class, in).setup().get();
			assertEquals("Clefairy", texts(c.findViewById(android.R.id.content), R.id.pkm_name));
			ListView l = c.findViewById(R.id.listView);
			List<Object> r = new ArrayList<>();
			// ArrayList.toString joins the row strings as "[a, b]", which the format reproduces.
			for (int i = 0; i < l.getAdapter().getCount(); i++) r.add(l.getAdapter().getItem(i));
			String one = "Normal ×1, Fire ×1, Water ×1, Grass ×1, Electric ×1, Ice ×1, %s, Ground ×1, Flying ×1, "
					+ "Psychic ×1, Bug ×%s, Rock ×1, Ghost ×1, Dragon ×%s, Dark ×%s, Steel ×%s, Fairy ×1]";
			assertEquals(g == 24 ? String.format("[" + one, "Fighting ×0.5, Poison ×2", "0.5", "0", "0.5", "2")
					: String.format("[" + one, "Fighting ×1, Poison ×1", "1", "1", "1", "1"), r.toString());
		}
	}

	@Test
	public void movePage() throws Exception {
		serve();
		PKDexAct a = open(2, "flamethrower");
		View v = page(a, 0);
		assertEquals("Flamethrower Fire \u25ce 90 15 (max: 24) 100 %",
				texts(v, R.id.text, R.id.type, R.id.cat, R.id.base_power, R.id.pp, R.id.pp_mx, R.id.acc));
		assertTrue(texts(v, R.id.desc).startsWith("\u3000\u3000The target is scorched"));
		View play = v.findViewById(R.id.playVideoButton);
		// The button turns visible only once the video reply has arrived.
		idleUntil(() -> play.getVisibility() == View.VISIBLE);
		play.performClick();
		Intent in = next(a);
		assertEquals(PlayVideoActivity.class.getName(), in.getComponent().getClassName());
		assertEquals(ApiClient.baseUrl + "/videos/flamethrower.mp4", in.getStringExtra("url"));

		ListView l = list(page(a, 1));
		assertEquals(Arrays.asList(s().encText38, "Charmander", "Charmeleon", "Charizard",
				s().encText39, "Charmander", "Charmeleon", "Charizard", "Clefairy", "Tauros"), rows(l));
		// Row 8 is Clefairy, so the click opens tag 1 "clefairy".
		assertDex(click(a, l, 8), 1, "clefairy");

		// no video for Growl: its button stays hidden once the reply is in
		PKDexAct b = open(2, "growl");
		View none = page(b, 0).findViewById(R.id.playVideoButton);
		// No view change signals the reply, so the test waits a fixed 500 ms and drains the looper
		// once; INVISIBLE keeps the button's space.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, none.getVisibility());
	}

	/** The cry player: a tap before the cry is prepared does not start it; leaving the page releases it. */
	@Test
	public void cryPlayer() throws Exception {
		ActivityController<PKDexAct> c = Robolectric.buildActivity(PKDexAct.class, intent(1, "bulbasaur")).setup();
		View v = page(c.get(), 0);
		// mediaPlayer is private, so reflection reaches the player the screen created.
		java.lang.reflect.Field f = PKDexAct.class.getDeclaredField("mediaPlayer");
		f.setAccessible(true);
		ShadowMediaPlayer player = shadowOf((MediaPlayer) f.get(c.get()));
		player.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		v.findViewById(R.id.pkmImgBtn).performClick();
		// IDLE after the tap shows the player was neither prepared nor started.
		assertEquals(ShadowMediaPlayer.State.IDLE, player.getState());
		// pause, stop and destroy run in lifecycle order; END is the MediaPlayer state after
		// release.
		c.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
	}

	@Test
	public void itemPage() {
		PKDexAct a = open(3, "charizarditex");
		// This item has a location list and shows the tab bar; "leftovers" below has one page and
		// hides it.
		assertTrue(a.getActionBar().isShowing());
		View v = page(a, 0);
		assertEquals("Charizardite X", texts(v, R.id.text));
		assertEquals("\u3000\u3000Lets Charizard Mega Evolve into Mega Charizard X.", texts(v, R.id.effect));
		assertTrue(texts(v, R.id.desc).startsWith("One of a variety of mysterious Mega Stones."));
		ListView l = list(page(a, 1));
		assertEquals(Arrays.asList("Lumiose City (Pok\u00e9mon Lab)"), rows(l));
		assertDex(click(a, l, 0), 7, "lumiosecity");

		PKDexAct b = open(3, "leftovers");
		assertFalse(b.getActionBar().isShowing());
		// A count of one page means no location tab.
		assertEquals(1, b.pagerAdapter.getCount());
		assertEquals("Leftovers", texts(page(b, 0), R.id.text));
	}

	@Test
	public void abilityPage() {
		PKDexAct a = open(4, "overgrow");
		assertEquals("Overgrow \u3000\u3000Powers up Grass-type moves when the Pok\u00e9mon's HP is low.",
				texts(page(a, 0), R.id.text, R.id.desc));
		ListView l = list(page(a, 1));
		List<String> r = rows(l);
		assertEquals(s().encText44, r.get(0));
		// Compared as a set because the three species may come in any order.
		assertEquals(new HashSet<>(Arrays.asList("Bulbasaur", "Ivysaur", "Venusaur")), new HashSet<>(r.subList(1, 4)));
		// The expected key is the row name lowercased, e.g. "Bulbasaur" to "bulbasaur".
		assertDex(click(a, l, 1), 1, r.get(1).toLowerCase());
	}

	@Test
	public void typePage() {
		PKDexAct a = open(5, "normal");
		View v = page(a, 0);
		// One weakness and one immunity, so weak2, imm2 and no_imms are hidden.
		assertEquals("Normal Fighting _ Ghost _ _", texts(v, R.id.text, R.id.weak1, R.id.weak2, R.id.imm1, R.id.imm2, R.id.no_imms));
		ListView l = list(page(a, 1));
		assertEquals(Arrays.asList(s().encText47, "Swords Dance", "Growl", "Protect", s().encText45, "Scratch", "Tackle",
				"Quick Attack"), rows(l));
		assertDex(click(a, l, 1), 2, "swordsdance");
		l = list(page(a, 2));
		assertEquals(Arrays.asList(s().encText49, "Fletchling", s().encText48, "Tauros", "Eevee"), rows(l));
		assertDex(click(a, l, 1), 1, "fletchling");

		PKDexAct b = open(5, "poison"); // its data has no immunities list
		// With no immunities in the data, no_imms shows instead.
		assertEquals(View.VISIBLE, page(b, 0).findViewById(R.id.no_imms).getVisibility());
		assertEquals(Arrays.asList(s().encText47, "Poison Powder", s().encText46, "Sludge Bomb"), rows(list(page(b, 1))));
		assertEquals(Arrays.asList(s().encText50, "Bulbasaur", "Ivysaur", "Venusaur"), rows(list(page(b, 2))));
	}

	@Test
	public void eggGroupPage() {
		PKDexAct a = open(6, "monster");
		assertFalse(a.getActionBar().isShowing());
		// Tag 6 has no tab bar; the header and name sit directly in the activity content.
		assertEquals(s().encText88 + " Monster", texts(a.findViewById(android.R.id.content), R.id.section_header_text, R.id.text));
		ListView l = a.findViewById(R.id.listView);
		List<String> r = rows(l);
		assertEquals(new HashSet<>(Arrays.asList("Bulbasaur", "Ivysaur", "Venusaur", "Charmander", "Charmeleon",
				"Charizard", "Mega Charizard X", "Lapras")), new HashSet<>(r));
		// Row order is not asserted, so the click finds Lapras by its index.
		assertDex(click(a, l, r.indexOf("Lapras")), 1, "lapras");
	}

	@Test
	public void deepNavigationTipAndLongPressBack() {
		Bundle listState = new Bundle();
		listState.putString("title", "list");
		// tpclssbndle holds the extras the long-press back intent must carry, here title "list".
		PKDexAct a = launch(intent(1, "bulbasaur").putExtra("tpclss", PKLstDexAct.class).putExtra("tpclssbndle", listState));
		page(a, 0).findViewById(R.id.evo_pkm2).performClick();
		a = launch(next(a)); // Ivysaur, 2nd
		page(a, 0).findViewById(R.id.type1).performClick();
		a = launch(next(a)); // Grass, 3rd
		// No toast through the 3rd screen; the 4th shows encText17 and the tip count becomes 1.
		assertEquals(0, ShadowToast.shownToastCount());
		page(a, 0).findViewById(R.id.weak1).performClick();
		a = launch(next(a)); // Fire, 4th
		assertEquals(s().encText17, ShadowToast.getTextOfLatestToast());
		SettingsStore settings = SettingsStore.getInstance(a);
		assertEquals(1, settings.getTipShowTime());
		// With the count raised to 5, the 5th screen adds no toast and the total stays 1.
		settings.setTipShowTime(5);
		page(a, 0).findViewById(R.id.weak1).performClick();
		a = launch(next(a)); // Water, 5th: shown 5 times already
		assertEquals(1, ShadowToast.shownToastCount());

		a.onKeyLongPress(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent back = next(a);
		assertEquals(PKLstDexAct.class.getName(), back.getComponent().getClassName());
		// FLAG_ACTIVITY_CLEAR_TOP returns to the existing list screen and drops the dex screens
		// above it.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals("list", back.getStringExtra("title"));
	}

	@Test
	public void sendToGame() {
		PKDexAct a = open(1, "bulbasaur");
		View send = withText(page(a, 0), a.getString(R.string.send_to_game));
		send.performClick();
		// Without the other app installed, the button opens its store page by market URI.
		assertEquals(Uri.parse("market://details?id=com.calvonor.pokgear"), next(a).getData());

		ComponentName gear = new ComponentName("com.calvonor.pokgear", "com.calvonor.pokgear.Main");
		ShadowPackageManager pm = shadowOf(a.getPackageManager());
		pm.addActivityIfNotPresent(gear);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// The launcher filter makes the added activity resolve as that app's launch activity.
		pm.addIntentFilterForActivity(gear, launcher);
		send.performClick();
		Intent in = next(a);
		assertEquals(gear, in.getComponent());
		assertTrue(in.hasCategory(Intent.CATEGORY_LAUNCHER));
		// One intent per click: no store intent follows the launch.
		assertNull(next(a));
	}

	@Test
	public void pokemonPageBranches() throws Exception {
		serve();
		PKDexAct a = open(1, "bulbasaur");
		View v = page(a, 0);
		// One location only, so loc2 is hidden.
		assertEquals("Lumiose City _", texts(v, R.id.loc1, R.id.loc2));
		v.findViewById(R.id.loc1).performClick();
		assertDex(next(a), 7, "lumiosecity");
		v.findViewById(R.id.abi2).performClick();
		assertDex(next(a), 4, "chlorophyll");
		v.findViewById(R.id.egggp1).performClick();
		assertDex(next(a), 6, "monster");
		// no strategies for generation 6, number 1: two tabs stay
		java.lang.reflect.Field loaded = PKDexAct.class.getDeclaredField("extraTabLoaded");
		loaded.setAccessible(true);
		idleUntil(() -> { try { return loaded.getBoolean(a); } catch (Exception e) { throw new AssertionError(e); } });
		assertEquals(2, a.getActionBar().getTabCount());
		// fixed gender, no evolution; genderless
		View tauros = page(open(1, "tauros"), 0);
		// A fixed gender shows encText5, and with no evolution the chain view is "_" and its
		// container GONE.
		assertEquals(s().encText5 + " Sheer Force(H) _",
				texts(tauros, R.id.gender_text, R.id.abi3, R.id.fragment_dex_info_main_evolution));
		assertEquals(View.GONE, tauros.findViewById(R.id.evo_contain_view).getVisibility());
		// The genderless case shows encText7.
		assertEquals(s().encText7, texts(page(open(1, "magnemite"), 0), R.id.gender_text));
	}
}
