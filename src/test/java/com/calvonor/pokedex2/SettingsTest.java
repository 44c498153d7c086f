package com.calvonor.pokedex2;

import static com.calvonor.pokedex2.MainScreenTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import apiserver.ApiServer;

/** The settings screen (PKSettingAct), the redeem screen (PKRdmAct) and the SettingsStore rules. */
public class SettingsTest extends AppTest {
	final EncryptedStrings s = EncryptedStrings.getInstance();
	final SettingsStore store = SettingsStore.getInstance(RuntimeEnvironment.getApplication());

	static int row(PKSettingAct act, String key) {
		ListAdapter a = act.getListView().getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (a.getItem(i) instanceof Preference && key.equals(((Preference) a.getItem(i)).getKey())) return i;
		}
		return -1;
	}

	/** Taps a preference's row and returns the intent it starts. */
	static Intent click(PKSettingAct act, String key) {
		act.getListView().performItemClick(null, row(act, key), 0);
		return shadowOf(act).getNextStartedActivity();
	}

	/** Picks a game as the list dialog does: the listener, then the stored value. */
	static void pick(ListPreference p, String value) {
		if (p.getOnPreferenceChangeListener().onPreferenceChange(p, value)) p.setValue(value);
	}

	@Test
	public void selectGameChangesDataAndMarks() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ActivityController<PKMainAct> main = Robolectric.buildActivity(PKMainAct.class, launch).setup();
		idleUntil(() -> main.get().getListView().getAdapter() != null);
		store.toggleMark("pikachu", true);

		// A configuration change recreates the main screen; its home button opens the settings.
		main.recreate();
		idleUntil(() -> main.get().getListView().getAdapter() != null);
		shadowOf(main.get()).clickMenuItem(android.R.id.home);
		Intent settings = shadowOf(main.get()).getNextStartedActivity();
		PKSettingAct act = Robolectric.buildActivity(PKSettingAct.class, settings).setup().get();
		ListPreference game = (ListPreference) act.findPreference("select_game");
		assertEquals("Selected game: Y", game.getSummary().toString());
		pick(game, "25");
		assertEquals("Selected game: Omega Ruby", game.getSummary().toString());
		PokedexData data = PokedexData.getInstance(act);
		assertEquals(19, data.getPokemonAvailable().size());
		assertNull(data.getLocations());
		assertEquals(25, store.getCurrentGame());
		assertFalse(store.hasMark("pikachu"));

		// Back on the main screen: no locations row for game 25.
		main.pause().resume();
		assertEquals(7, main.get().getListView().getAdapter().getCount());
		assertFalse(texts(main.get().getListView()).contains(s.encText77));
		List<String> pokemon = texts(ListScreensTest.open(PKLstDexAct.class, 0).get().getListView());
		assertEquals(Arrays.asList(19, "Bulbasaur", "Sylveon"), Arrays.asList(pokemon.size(), pokemon.get(0), pokemon.get(18)));

		pick(game, "30");
		assertEquals(20, data.getPokemonAvailable().size());
		pick(game, "24");
		assertEquals(19, data.getPokemonAvailable().size());
		assertEquals(Arrays.asList(s.encText72, "Pikachu"),
				texts(ListScreensTest.open(PKLstDexAct.class, 0).get().getListView()).subList(0, 2));
	}

	@Test
	public void shareQuestionRateAndGetPro() throws Exception {
		PKSettingAct act = Robolectric.buildActivity(PKSettingAct.class).setup().get();
		Intent share = click(act, "share_app");
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(act.getString(R.string.share_app_msg), send.getStringExtra(Intent.EXTRA_TEXT));
		Intent ask = click(act, "question").getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, ask.getAction());
		assertEquals("mailto:" + s.encText64, ask.getDataString());
		assertEquals("market://details?id=com.calvonor.pokedex2", click(act, "rate_me").getDataString());

		// The billing stand-in answers unpaid: get pro stays offered.
		assertNull(click(act, "get_pro"));
		assertFalse(((PKApp) act.getApplication()).proUpgraded);
		act = Robolectric.buildActivity(PKSettingAct.class).setup().get();
		int pro = row(act, "get_pro");
		assertTrue(pro >= 0);

		ListView list = act.getListView();
		list.getOnItemLongClickListener().onItemLongClick(list, null, pro, 0);
		assertEquals(PKRdmAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	/** Types a code, taps redeem and returns the dialog it shows. */
	static AlertDialog redeem(PKRdmAct act, String code) {
		((EditText) act.findViewById(R.id.editText)).setText(code);
		act.findViewById(R.id.redeemButton).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Confirms the code and waits for the dialog that follows the server's answer. */
	static AlertDialog confirm(AlertDialog dialog) throws Exception {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void redeemSendsTheCodeAndIsRefused() throws Exception {
		ApiServer server = ApiServer.start(0, "stubs/apiserver/api-data.properties");
		String base = ApiClient.baseUrl;
		ApiClient.baseUrl = "http://127.0.0.1:" + server.port();
		try {
			PKRdmAct act = Robolectric.buildActivity(PKRdmAct.class).setup().get();
			View button = act.findViewById(R.id.redeemButton);
			AlertDialog yes = redeem(act, "ABCD-EFGH-IJKL-M");
			assertEquals(EncryptedStrings.encStatic6, shadowOf(yes).getTitle());
			assertEquals("ABCD-EFGH-IJKL-M", shadowOf(yes).getMessage());
			AlertDialog refused = confirm(yes);
			assertEquals("Codes cannot be redeemed on this test server.", shadowOf(refused).getTitle());
			assertEquals(String.format(EncryptedStrings.encStatic3, 4), shadowOf(refused).getMessage());
			assertEquals(4, store.getRedeemAttempts());
			assertTrue(button.isEnabled());
			assertFalse(((PKApp) act.getApplication()).proUpgraded);
		} finally {
			ApiClient.baseUrl = base;
			server.stop();
		}
	}

	@Test
	public void redeemRules() throws Exception {
		ApiServer server = ApiServer.start(0, "stubs/apiserver/api-data.properties");
		String base = ApiClient.baseUrl;
		ApiClient.baseUrl = "http://127.0.0.1:" + server.port();
		try {
			PKRdmAct act = Robolectric.buildActivity(PKRdmAct.class).setup().get();
			// Only 16 characters pass the length check.
			assertEquals(EncryptedStrings.encStatic7, shadowOf(redeem(act, "123456789012345")).getTitle());
			assertEquals(EncryptedStrings.encStatic7, shadowOf(redeem(act, "12345678901234567")).getTitle());
			assertEquals(View.INVISIBLE, act.findViewById(R.id.progressBar).getVisibility());
			assertEquals(5, store.getRedeemAttempts());
			// The last attempt refused: none left, and the screen says so.
			store.markRedeemAttempt(1);
			AlertDialog last = confirm(redeem(act, "1234567890123456"));
			assertEquals(EncryptedStrings.encStatic4, shadowOf(last).getMessage());
			assertEquals(0, store.getRedeemAttempts());
			// A server that hangs up: no attempt is used and the button comes back.
			store.markRedeemAttempt(3);
			try (ServerSocket dead = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
				ApiClient.baseUrl = "http://127.0.0.1:" + dead.getLocalPort();
				redeem(act, "1234567890123456").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				View button = act.findViewById(R.id.redeemButton);
				assertFalse(button.isEnabled());
				dead.accept().close();
				idleUntil(button::isEnabled);
			}
			assertEquals(3, store.getRedeemAttempts());
			assertEquals(View.INVISIBLE, act.findViewById(R.id.progressBar).getVisibility());
		} finally {
			ApiClient.baseUrl = base;
			server.stop();
		}
	}

	@Test
	public void storeKeepsMarksPerGameAndCountsAttempts() throws Exception {
		assertEquals(24, store.getCurrentGame());
		store.toggleMark("pikachu", true);
		store.selectGame(23);
		assertEquals(0, store.getMarkCount());
		store.toggleMark("eevee", true);
		store.selectGame(24);
		assertTrue(store.hasMark("pikachu"));
		assertFalse(store.hasMark("eevee"));
		// Saved marks come back in a new process.
		store.saveMarks();
		setStatic(SettingsStore.class, "instance", null);
		SettingsStore again = SettingsStore.getInstance(RuntimeEnvironment.getApplication());
		assertEquals(24, again.getCurrentGame());
		assertTrue(again.hasMark("pikachu"));
		again.selectGame(23);
		assertTrue(again.hasMark("eevee"));

		assertEquals(5, again.getRedeemAttempts());
		again.markRedeemAttempt(3);
		assertEquals(3, again.getRedeemAttempts());
		again.markRedeemAttempt(12);
		assertEquals(10, again.getRedeemAttempts());
		again.saveSecure("redeem_attempts", "attempts_x");
		assertEquals(0, again.getRedeemAttempts());
	}
}
