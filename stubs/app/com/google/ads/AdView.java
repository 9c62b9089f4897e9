/* Stand-in for the Google AdMob SDK's banner: an empty view in the player layout; no ad ever loads. */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		Log.i("AdView", "loadAd: no ad is loaded");
	}
}
