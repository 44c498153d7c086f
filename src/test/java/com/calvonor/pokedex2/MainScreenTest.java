/*
 * Checks the launcher entry to PKMainAct. The screen shows a progress bar and no adapter until the
 * application's loader is free, then lists eight sections and sends row taps to the matching list
 * activity. Leaving it takes two back presses. The static helpers launchMain, texts, field and tap
 * are also used by ListScreensTest through a static import.
 */
package com.calvonor.pokedex2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The main screen (PKMainAct) as the launcher opens it. */
public class MainScreenTest extends AppTest {

	static PKMainAct launchMain() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		PKMainAct act = Robolectric.buildActivity(PKMainAct.class, launch).setup().get();
		// The adapter is set only once loading ends. Returning earlier would hand callers a list
		// with no rows.
		idleUntil(() -> act.getListView().getAdapter() != null);
		return act;
	}

	/** The text of each row as the list renders it (a header's text for header rows). */
	static List<String> texts(ListView list) {
		ListAdapter a = list.getAdapter();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++) {
			View v = a.getView(i, null, list);
			TextView t = v.findViewById(R.id.text);
			// Header rows have no R.id.text view, so the header's own text view is read instead. A
			// row with neither view would throw a NullPointerException.
			out.add((t != null ? t : (TextView) v.findViewById(R.id.section_header_text)).getText().toString());
		}
		return out;
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own runtime class. A field inherited from a
		// superclass throws NoSuchFieldException.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Taps a row of a list screen and returns the intent it starts. */
	static Intent tap(Activity act, ListView list, int row) {
		// The row index is passed as both position and id. getNextStartedActivity removes the
		// intent it returns, so each tap's intent can be read only once.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return shadowOf(act).getNextStartedActivity();
	}

	@Test
	public void sectionsShowAfterLoading() throws Exception {
		// The data loader is held busy so the screen can be seen while the data loads.
		CountDownLatch hold = new CountDownLatch(1);
		((ExecutorService) field(RuntimeEnvironment.getApplication(), "loader")).execute(() -> {
			// If interrupted, the task simply ends, which frees the loader early.
			try { hold.await(); } catch (InterruptedException e) { }
		});
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		PKMainAct act = Robolectric.buildActivity(PKMainAct.class, launch).setup().get();
		View bar = act.findViewById(R.id.pgBar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertNull(act.getListView().getAdapter());

		hold.countDown();
		// Releasing the latch lets loading go on. When it ends, the bar becomes INVISIBLE rather
		// than GONE.
		idleUntil(() -> bar.getVisibility() == View.INVISIBLE);
		EncryptedStrings s = EncryptedStrings.getInstance();
		// With nothing chosen yet, the stored game is 24.
		assertEquals(24, SettingsStore.getInstance(act).getCurrentGame());
		assertEquals(Arrays.asList(s.encText73, s.encText74, s.encText75, s.encText77, s.encText76,
				s.encText1, s.encText78, s.encText79), texts(act.getListView()));

		// The Pokémon row opens its list by title; the national dex row opens the natures.
		Intent open = tap(act, act.getListView(), 0);
		assertEquals(PKLstDexAct.class.getName(), open.getComponent().getClassName());
		assertEquals(s.encText73, open.getStringExtra("title"));
		assertEquals(PKLstNatAct.class.getName(), tap(act, act.getListView(), 5).getComponent().getClassName());
	}

	@Test
	public void backTwiceLeaves() throws Exception {
		PKMainAct act = launchMain();
		// The first back press only shows the encText69 toast. The second moves the task to the
		// back without finishing the activity.
		act.onBackPressed();
		assertEquals(EncryptedStrings.getInstance().encText69, ShadowToast.getTextOfLatestToast());
		assertFalse(shadowOf(act).isTaskMovedToBack());

		act.onBackPressed();
		assertTrue(shadowOf(act).isTaskMovedToBack());
		assertFalse(act.isFinishing());
	}
}
