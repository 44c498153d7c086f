/*
 * Process-wide settings kept in key-value stores: general preferences, a separate secure store for
 * redeem attempts and the upgrade marker, and one store per game for marked Pokémon. selectGame
 * loads the selected game's marks into an in-memory map, and only saveMarks writes them back;
 * selectGame also calls it before switching. Mark methods need a game to be selected first, either
 * through selectGame or through getCurrentGame, which reads the stored choice on first use.
 */
package com.calvonor.pokedex2;

import android.content.Context;
import android.provider.Settings;

import com.calvonor.storage.KeyValueStore;

import java.util.Map;

public class SettingsStore {
	private static SettingsStore instance = null;
	private static final Object lock = new Object();
	
	/**
	 * -1 means no game is selected yet; getCurrentGame treats it as the trigger to load the stored
	 * choice.
	 */
	private int currentGame = -1;
	private Map<String, Object> gameMarks = null;
	private Context context;
	private final KeyValueStore prefs;
	private final KeyValueStore securePrefs;
	String androidId = null;
	
	/**
	 * Indexed by game number. Slots 0 to 6, 19, 20 and 27 to 29 hold no store, so only the other
	 * numbers can be selected.
	 */
	private final KeyValueStore[] gameStores;
	
	private SettingsStore(Context context) {
		this.context = context;
		this.prefs = new KeyValueStore(context, null);
		this.securePrefs = new KeyValueStore(context, "secure.data");
		this.gameStores = new KeyValueStore[] { 
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			new KeyValueStore(context, String.format("game_%d_marked_pokemon", 7)),
			new KeyValueStore(context, String.format("game_%d_marked_pokemon", 8)),
			new KeyValueStore(context, String.format("game_%d_marked_pokemon", 9)),
			new KeyValueStore(context, String.format("game_%d_marked_pokemon", 10)),
			new KeyValueStore(context, String.format("game_%d_marked_pokemon", 11)),
			new KeyValueStore(context, String.format("game_%d_marked_pokemon", 12)),
			new KeyValueStore(context, String.format("game_%d_marked_pokemon", 13)),
			new KeyValueStore(context, String.format("game_%d_marked_pokemon", 14)),
			new KeyValueStore(context, String.format("game_%d_marked_pokemon", 15)),
			new KeyValueStore(context, String.format("game_%d_marked_pokemon", 16)),
			new KeyValueStore(context, String.format("game_%d_marked_pokemon", 17)),
			new KeyValueStore(context, String.format("game_%d_marked_pokemon", 18)),
			null,
			null,
			new KeyValueStore(context, String.format("game_%d_marked_pokemon", 21)),
			new KeyValueStore(context, String.format("game_%d_marked_pokemon", 22)),
			new KeyValueStore(context, String.format("game_%d_marked_pokemon", 23)),
			new KeyValueStore(context, String.format("game_%d_marked_pokemon", 24)),
			new KeyValueStore(context, String.format("game_%d_marked_pokemon", 25)),
			new KeyValueStore(context, String.format("game_%d_marked_pokemon", 26)),
			null,
			null,
			null,
			new KeyValueStore(context, String.format("game_%d_marked_pokemon", 30)),
			new KeyValueStore(context, String.format("game_%d_marked_pokemon", 31)),
		};
	}
	
	private int readSelectedGame() {
		String n = prefs.getString("select_game");
		// Defaults to game 24 when select_game has never been stored.
		return n != null ? Integer.parseInt(n) : 24;
	}
	
	
	/**
	 * The first caller's context is kept for the life of the process; contexts passed by later
	 * callers are ignored.
	 */
	public static SettingsStore getInstance(Context context) {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new SettingsStore(context);
				}
			}
		}

		return instance;
	}
	
	public int getCurrentGame() {
		if (currentGame == -1) {
			selectGame(readSelectedGame());
		}
		return currentGame;
	}
	
	public void setTipShowTime(int showTime) {
		prefs.putInt("longPressTipShowTime", showTime);
	}
	
	public boolean hasMark(String key) {
		return gameMarks.containsKey(key);
	}

	public boolean saveSecure(String key, String value) {
		return securePrefs.put(key, value);
	}
	
	/**
	 * Changes only the in-memory map; nothing is persisted until saveMarks.
	 */
	public boolean toggleMark(String key, boolean mark) {
		if (gameMarks.containsKey(key) && !mark) { 
			gameMarks.remove(key);
		} else if (!gameMarks.containsKey(key) && mark) {
			gameMarks.put(key, true);
		}
		
		return true;
	}
	
	/**
	 * Uses currentGame directly, so it passes -1 until a game has been selected.
	 */
	public int getGameGroup() {
		return GameInfo.groupOf(currentGame);
	}
	
	/**
	 * Saving runs while currentGame still names the old game, so the old marks go to the old store
	 * before the new game's marks are loaded. Selecting the same game again leaves the in-memory
	 * map untouched.
	 */
	public void selectGame(int game) {
		if (currentGame != game) {
			if (gameMarks != null) saveMarks();
			gameMarks = (Map<String, Object>) gameStores[game].getAll();
		}
		
		currentGame = game;
	}
	
	/**
	 * Writes the flag under the package-name key in the secure store and returns the result of the
	 * put.
	 */
	public boolean hasPackageFlag(String flag) {
		return securePrefs.put(context.getPackageName(), flag);
	}
	
	public int getGameGeneration() {
		return GameInfo.generationOf(currentGame);
	}
	
	public boolean setSortKey(int value) {
		return prefs.putInt("sortPokemonKey", value);
	}
	
	public int getTipShowTime() {
		int st = prefs.getInt("longPressTipShowTime");
		// Integer.MIN_VALUE marks an absent value. It and any negative value become 0, so -5 gives
		// 0 and 12 gives 12.
		return st == Integer.MIN_VALUE ? 0 : (st < 0 ? 0 : st);
	}

	/**
	 * Stored as attempts_N, the form that getRedeemAttempts strips back to a number.
	 */
	public boolean markRedeemAttempt(int attempt) {
		String attempts = String.format("attempts_%d", attempt);
		return securePrefs.put("redeem_attempts", attempts);
	}
	
	public String getAndroidId() {
		if (androidId == null) {
			androidId = Settings.Secure.getString(
					context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		
		return androidId;
	}
	
	public int getSortKey() {
		int val = prefs.getInt("sortPokemonKey");
		return val == Integer.MIN_VALUE ? 0 : val;
	}
	
	public void saveMarks() {
		// Clearing first replaces the whole store, so keys that were unmarked do not linger.
		gameStores[getCurrentGame()].clear();
		gameStores[getCurrentGame()].putAll(gameMarks);
	}
	
	public int getMarkCount() {
		return gameMarks.size();
	}
	
	public boolean clearMarks() {
		gameMarks.clear();
		return true;
	}

	/**
	 * Nothing stored gives 5. attempts_3 gives 3, attempts_42 is capped at 10, and text that does
	 * not parse gives 0.
	 */
	public int getRedeemAttempts() {
		String attemptStored = securePrefs.get("redeem_attempts");
		int attempts = 0;
		if (attemptStored == null || "".equals(attemptStored)) {
			attempts = 5;
		} else {
			try {
				attempts = Integer.parseInt(
						attemptStored.replace("attempts_", ""));
				if (attempts > 10) attempts = 10; 
			} catch (Exception ex) {
				attempts = 0;
			}
		}
		
		return attempts;
	}
	
	/**
	 * Counts as upgraded only when the secure value under the package name equals the device's
	 * ANDROID_ID followed by -upgradepro.
	 */
	public boolean isProUpgraded() {
		String androidId = getAndroidId();
		String versionId = securePrefs.get(context.getPackageName());
		
		if (versionId == null || "".equals(versionId)) {
			return false;
		} else {
			return versionId.equals(
					String.format("%s-%s", androidId, 
							"upgradepro"));
		}
	}
}
