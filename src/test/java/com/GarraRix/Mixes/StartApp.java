package com.GarraRix.Mixes;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import localsite.StubSite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (see README): the local site, then SplashScreen under Robolectric as a user
 * opens it; waits for the hand-over to MixLazyList and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubSite site = StubSite.start();
		try {
			Host.prepare();
			SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
			System.out.println(((TextView) splash.findViewById(R.id.spl_tvJank)).getText());
			Host.waitFor("the hand-over to MixLazyList", () -> shadowOf(splash).peekNextStartedActivity() != null);
			MixLazyList main = Host.launched(splash);
			ListView list = main.findViewById(R.id.main_listView);
			Host.waitFor("the first page", () -> list.getAdapter() != null);
			System.out.println(((TextView) main.findViewById(R.id.main_tvHeading)).getText());
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				System.out.println(((TextView) row.findViewById(R.id.text)).getText() + " | "
						+ ((TextView) row.findViewById(R.id.Text2)).getText());
			}
		} finally {
			site.stop();
		}
	}
}
