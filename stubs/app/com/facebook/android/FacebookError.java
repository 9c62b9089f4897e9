/* Stand-in for the Facebook Android SDK's error from the server side of a dialog. */
package com.facebook.android;

public class FacebookError extends RuntimeException {
	public FacebookError(String message) {
		super(message);
	}
}
