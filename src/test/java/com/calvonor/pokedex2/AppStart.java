/*
 * Launches the main screen under Robolectric as the launcher would, then prints its list rows. It
 * asserts nothing, and a missing adapter prints zero rows.
 */
package com.calvonor.pokedex2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): launches PKMainAct as the launcher does, with the real PKApp and
 * the shipped data, and prints what the main screen holds once the data has loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		PKMainAct act = Robolectric.buildActivity(PKMainAct.class, launch).setup().get();
		// Up to 500 rounds of 10 ms, idling the main looper each time, so the background data load
		// can post its result and hide the progress bar.
		for (int i = 0; i < 500 && act.findViewById(R.id.pgBar).getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		ListView list = (ListView) act.findViewById(R.id.listView);
		ListAdapter adapter = list.getAdapter();
		System.out.println("Main screen, game " + SettingsStore.getInstance(act).getCurrentGame() + ", "
				+ (adapter == null ? 0 : adapter.getCount()) + " rows:");
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Passing no recycled view inflates each row fresh; a row without a text view makes
			// the findViewById result null and the call fails.
			View row = adapter.getView(i, null, list);
			System.out.println("  " + ((TextView) row.findViewById(R.id.text)).getText());
		}
	}
}
