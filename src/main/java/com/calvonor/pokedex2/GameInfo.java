/*
 * Static helpers with no state: maps game ids to a generation and a version group, checks digit
 * strings, formats type keys, heights and weights, and starts share and mail choosers.
 * generationOf and groupOf cover the same ids, so an id with a nonzero generation also has a
 * nonzero group. startChooser is the one place where intents are started, and it handles
 * non-activity contexts and missing handler apps.
 */
package com.calvonor.pokedex2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Game ids, type names, unit formatting and the share and mail intents.
 */
public final class GameInfo {

	private GameInfo() { }

	/**
	 * The generation of a game id; ids SettingsStore keeps no marks for give 0.
	 */
	static int generationOf(long gameId) {
		// Ids not listed, such as 19, 20 and 27 to 29, fall through to 0.
		if (gameId == 7 || gameId == 8 || gameId == 9 || gameId == 10 || gameId == 11) return 3;
		if (gameId >= 12 && gameId <= 16) return 4;
		if (gameId == 17 || gameId == 18 || gameId == 21 || gameId == 22) return 5;
		if (gameId >= 23 && gameId <= 26) return 6;
		if (gameId == 30 || gameId == 31) return 7;
		return 0;
	}

	/**
	 * The version group of a game id; unknown ids give 0.
	 */
	static int groupOf(long gameId) {
		// For example, 14 gives 9 and 15 gives 10; several ids share a group.
		if (gameId == 7 || gameId == 8) return 5;
		if (gameId == 9) return 6;
		if (gameId == 10 || gameId == 11) return 7;
		if (gameId == 12 || gameId == 13) return 8;
		if (gameId == 14) return 9;
		if (gameId == 15 || gameId == 16) return 10;
		if (gameId == 17 || gameId == 18) return 11;
		if (gameId == 21 || gameId == 22) return 14;
		if (gameId == 23 || gameId == 24) return 15;
		if (gameId == 25 || gameId == 26) return 16;
		if (gameId == 30 || gameId == 31) return 17;
		return 0;
	}

	/**
	 * True for a non-empty string of ASCII digits only.
	 */
	static boolean isNumeric(String s) {
		if (s == null || s.length() == 0) return false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Non-ASCII digits, such as full-width ones, return false, unlike Character.isDigit.
			if (c < '0' || c > '9') return false;
		}
		return true;
	}

	/**
	 * A type key with its first letter upper-cased: "fire" gives "Fire".
	 */
	static String typeName(String key) {
		if (key == null || key.length() == 0) return "";
		// Upper-cases with the default locale and leaves the rest as is, so "FIRE" stays "FIRE".
		return key.substring(0, 1).toUpperCase() + key.substring(1);
	}

	/**
	 * Metres in feet and zero-padded inches: 1.7 gives 5'07".
	 */
	static String formatHeightImperial(Object metres) {
		if (metres == null) return "";
		// Rounds to whole inches before splitting: 1.7 / 0.0254 = 66.93 rounds to 67, which gives
		// 5 feet and 7 inches, so 12 inches can never show.
		long inches = Math.round(((Number) metres).doubleValue() / 0.0254);
		return String.format("%d'%02d\"", inches / 12, inches % 12);
	}

	/**
	 * Kilograms in pounds with one decimal: 90.5 gives "199.5 lbs".
	 */
	static String formatWeightImperial(Object kg) {
		if (kg == null) return "";
		// 90.5 × 2.20462 = 199.518, formatted to one decimal; the decimal separator follows the
		// default locale.
		return String.format("%.1f lbs", ((Number) kg).doubleValue() * 2.20462);
	}

	static void share(Context c, String title, String message) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, message);
		startChooser(c, intent, title);
	}

	static void askQuestion(Context c, String address, String subject, String chooserTitle) {
		// The mailto URI carries the address, so only the subject goes in as an extra.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		startChooser(c, intent, chooserTitle);
	}

	private static void startChooser(Context c, Intent intent, String title) {
		Intent chooser = Intent.createChooser(intent, title);
		// A context that is not an activity needs a new task to start one.
		if (!(c instanceof android.app.Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			c.startActivity(chooser);
		} catch (ActivityNotFoundException e) {
			// When no app can handle the chooser, the failure is logged and the call returns
			// normally.
			Log.w("GameInfo", "no activity for " + intent.getAction(), e);
		}
	}
}
