/* Stand-in for the Localytics analytics SDK: events are logged here and sent nowhere. */
package com.localytics.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class LocalyticsSession {
	private static final String TAG = "Localytics";

	public LocalyticsSession(Context context, String appKey) {
	}

	public void open() {
		Log.i(TAG, "open");
	}

	public void close() {
		Log.i(TAG, "close");
	}

	public void upload() {
		Log.i(TAG, "upload: nothing is sent");
	}

	public void tagEvent(String event, Map<String, String> attributes) {
		Log.i(TAG, "tagEvent " + event + " " + attributes);
	}
}
