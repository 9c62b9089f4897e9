/*
 * Checks under Robolectric that SplashScreen shows its version text, finishes no sooner than 2.5
 * seconds after it is built, and then starts MixLazyList.
 */
package com.GarraRix.Mixes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	@Test
	public void showsTheVersionThenOpensTheMixList() {
		// This is taken before the activity is built, so the elapsed-time check below covers the
		// splash's whole life, creation included.
		long start = System.currentTimeMillis();
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		TextView text = splash.findViewById(R.id.spl_tvJank);
		assertEquals("Jank Apps\nVersion 1.0", text.getText().toString());

		// Right after setup the splash is still showing, so finishing has to come later, from a
		// delayed step.
		assertFalse(splash.isFinishing());
		Host.waitFor("the splash to finish", splash::isFinishing);
		assertTrue(System.currentTimeMillis() - start >= 2500);
		// The finish and the start of the next activity are waited for separately, so the test
		// does not rely on both happening together.
		Host.waitFor("MixLazyList to start", () -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MixLazyList.class.getName(), next.getComponent().getClassName());
	}
}
