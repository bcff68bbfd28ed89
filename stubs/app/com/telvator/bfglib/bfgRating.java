// Stand-in for the publisher SDK's rating prompt, which is not available here: calls are logged.
package com.telvator.bfglib;

import android.app.Activity;
import android.util.Log;

public class bfgRating {
	private static bfgRating sharedInstance;

	public static bfgRating sharedInstance() {
		if (sharedInstance == null) sharedInstance = new bfgRating();
		return sharedInstance;
	}

	public void userDidSignificantEvent(Activity activity) {
		Log.i(bfgManager.TAG, "bfgRating.userDidSignificantEvent");
	}

	public void mainMenuRateApp() {
		Log.i(bfgManager.TAG, "bfgRating.mainMenuRateApp");
	}
}
