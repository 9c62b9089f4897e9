package com.GarraRix.Mixes;

import localsite.StubSite;

import org.junit.After;
import org.junit.Before;

/** Each test runs on a device (Host) against a fresh local site. */
abstract class WithSite {
	protected StubSite site;

	@Before
	public void startSite() throws Exception {
		site = StubSite.start();
		Host.prepare();
	}

	@After
	public void stopSite() {
		site.stop();
	}
}
