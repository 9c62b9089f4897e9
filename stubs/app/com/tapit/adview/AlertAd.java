/* Stand-in for the TapIt SDK's alert ad: it is never shown. */
package com.tapit.adview;

import android.content.Context;
import android.util.Log;

public class AlertAd {
	private final String zone;

	public AlertAd(Context context, String zone) {
		this.zone = zone;
	}

	public void showAlertAd() {
		Log.i("AlertAd", "showAlertAd " + zone + ": no ad is shown");
	}
}
