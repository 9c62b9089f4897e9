package com.GarraRix.Mixes;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import localsite.StubSite;

import org.junit.After;
import org.junit.Before;

/**
 * Each test runs on a device (Host) against a fresh local site. As on a device, an exception that
 * escapes any of the app's threads ends the app, so it fails the test.
 */
abstract class WithSite {
	protected StubSite site;
	private final List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();

	@Before
	public void startSite() throws Exception {
		site = StubSite.start();
		Host.prepare();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
	}

	@After
	public void stopSite() {
		site.stop();
		Thread.setDefaultUncaughtExceptionHandler(null);
		if (!crashes.isEmpty()) throw new AssertionError("the app crashed", crashes.get(0));
	}
}
