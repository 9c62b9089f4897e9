/* Stand-in for the Facebook Android SDK's error from a dialog's web view. */
package com.facebook.android;

public class DialogError extends Throwable {
	public DialogError(String message) {
		super(message);
	}
}
