/*
 * Base class for the Robolectric tests. clearStatics runs after every subclass test. setStatic
 * reaches private fields by name, so a renamed field fails there with NoSuchFieldException.
 * idleUntil polls the main looper for results posted from other threads. openDex and page open
 * PKDexAct and switch its pager for the screen tests.
 */
package com.calvonor.pokedex2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the Robolectric tests. The app keeps singletons and screen flags in static fields, which
 * outlive a test in Robolectric's sandbox; they are cleared after each test so the next test's
 * PKApp starts from its own settings and data, as a fresh process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@After
	public void clearStatics() throws Exception {
		// These fields are reset by name, so renaming them in SettingsStore or PokedexData makes
		// every test fail here.
		setStatic(SettingsStore.class, "instance", null);
		setStatic(PokedexData.class, "instance", null);
		PKMainAct.refreshPending = false;
		PKLstDexAct.needsRefresh = false;
		PKDexAct.launchDepth = 1;
		PKDexAct.selectedEntry = null;
	}

	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field f = type.getDeclaredField(name);
		// Needed for private fields; Field.set still throws if the field is static final.
		f.setAccessible(true);
		f.set(null, value);
	}

	/**
	 * Runs the main looper until the condition holds (work posted from background threads, such
	 * as the data load or a web API reply, arrives there); fails after about five seconds.
	 */
	static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// 500 rounds with a 10 ms sleep give about five seconds. The condition is checked right
		// after each idle, so work already queued counts before any sleep.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			Thread.sleep(10);
		}
		throw new AssertionError("condition not reached");
	}

	/** Opens PKDexAct with the extras PKDexAct.openDex puts in its intent. */
	static PKDexAct openDex(int tag, String key) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PKDexAct.class)
				.putExtra("tag", tag).putExtra("key", key).putExtra("infcnt", true);
		return Robolectric.buildActivity(PKDexAct.class, intent).setup().get();
	}

	/** Swipes a PKDexAct's pager to page p and returns the view of the fragment shown there. */
	static View page(PKDexAct act, int p) {
		((ViewPager) act.findViewById(R.id.pager)).setCurrentItem(p);
		shadowOf(Looper.getMainLooper()).idle();
		// FragmentPagerAdapter tags each page's fragment "android:switcher:<pager id>:<position>".
		// The fragment exists only once the pager has created it, which the idle above allows.
		return act.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + p).getView();
	}
}
