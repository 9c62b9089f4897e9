/*
 * Shows the splash layout with the package version name, then lets a background thread wait up to
 * the splash time in 100 ms steps before closing this screen and opening MixLazyList.
 */
package com.GarraRix.Mixes;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

public class SplashScreen extends Activity {
	
	TextView tvGarraRix;
	
	protected boolean _active = true;
	protected int _splashTime = 2500;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);		
		setContentView(R.layout.splash);
		tvGarraRix = (TextView) findViewById(R.id.spl_tvJank);
		
		try {
			// Flags 0 asks for no extra package details; only versionName is read here.
			PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
			tvGarraRix.setText("Jank Apps\nVersion " + pInfo.versionName);		
		} catch (PackageManager.NameNotFoundException e) {
			tvGarraRix.setText("Jank Apps");
		}
		
		Thread splashThread = new Thread() {
			@Override
			public void run() {
				try {
					int waited = 0;
					// With 2500 ms this loop sleeps at most 25 times; waited only grows while
					// _active is true, and the loop ends early once it is false.
					while(_active && (waited < _splashTime)) {
						sleep(100);
						if(_active) {
							waited += 100;
						}
					}
				} catch(InterruptedException e) {
					// do nothing
				} finally {
					// The finally block runs both after a normal wait and after an interruption,
					// so the list screen opens either way.
					finish();
					Intent intent = new Intent(SplashScreen.this, MixLazyList.class);
					startActivity(intent);
				}
			}
		};
		splashThread.start();
	}
}
