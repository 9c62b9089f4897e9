/* Stand-in for the Millennial Media SDK's ad view: no ad is ever fetched, cached or shown. */
package com.millennialmedia.android;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import java.util.Map;

public class MMAdView extends View {
	private final String apid;

	public interface MMAdListener {
		void MMAdReturned(MMAdView adview);
		void MMAdFailed(MMAdView adview);
		void MMAdClickedToNewBrowser(MMAdView adview);
		void MMAdClickedToOverlay(MMAdView adview);
		void MMAdOverlayLaunched(MMAdView adview);
		void MMAdRequestIsCaching(MMAdView adview);
		void MMAdCachingCompleted(MMAdView adview, boolean success);
	}

	public MMAdView(Activity context, String apid, String adType, boolean testMode,
			Map<String, String> metaData) {
		super(context);
		this.apid = apid;
	}

	/**
	 * The listener is dropped, so no MMAdListener callback ever fires, unlike in the Millennial
	 * Media SDK.
	 */
	public void setListener(MMAdListener listener) {
	}

	public void fetch() {
		Log.i("MMAdView", "fetch " + apid + ": no ad is fetched");
	}

	public void display() {
		Log.i("MMAdView", "display " + apid + ": no ad is shown");
	}
}
