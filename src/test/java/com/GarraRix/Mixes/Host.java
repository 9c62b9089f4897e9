package com.GarraRix.Mixes;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

/** The device's part under Robolectric, for the tests and the start. */
final class Host {
	static final int TRACK_MS = 180000;

	/**
	 * A mounted external storage, and a MediaPlayer that knows any stream and, as a device's does,
	 * refuses a call that its state doesn't allow.
	 */
	static void prepare() {
		System.setProperty("robolectric.shadowMediaPlayer.invalidStateBehavior", "EMULATE");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(TRACK_MS, 200));
	}

	/** Runs the main looper, letting the app's background threads work, until the condition holds. */
	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets the app's background threads work for a while, the main looper running meanwhile. */
	static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		waitFor("time to pass", () -> System.currentTimeMillis() > end);
	}

	/** Advances the clock, as time passing on a device would. */
	static void pass(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	/**
	 * The page a WebView shows, or null before one is loaded. loadData's text is read as a data
	 * URL, which ends at its first "#"; loadDataWithBaseURL's is read whole.
	 */
	static String page(WebView view) {
		ShadowWebView web = shadowOf(view);
		if (web.getLastLoadDataWithBaseURL() != null) return web.getLastLoadDataWithBaseURL().data;
		return web.getLastLoadData() == null ? null : web.getLastLoadData().data.split("#", -1)[0];
	}

	/** Starts the activity that the given one asked for, as the system would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T launched(Activity from) throws ClassNotFoundException {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) fail(from.getClass().getSimpleName() + " started nothing");
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
