// Stand-in for the publisher's SDK (ads, privacy, terms, support, more games), which is not
// available here: each call is logged; the connection check answers from the device's network.
package com.telvator.bfglib;

import android.app.ActivityThread;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class bfgManager {
	static final String TAG = "bfglib";
	private static bfgManager sharedInstance;

	public static bfgManager sharedInstance() {
		if (sharedInstance == null) sharedInstance = new bfgManager();
		return sharedInstance;
	}

	/** True when the device's active network is connected. */
	public boolean checkForInternetConnection(boolean showAlert) {
		ConnectivityManager cm = (ConnectivityManager) ActivityThread.currentApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public void showPrivacy() { Log.i(TAG, "bfgManager.showPrivacy"); }

	public void showTerms() { Log.i(TAG, "bfgManager.showTerms"); }

	public void showSupport() { Log.i(TAG, "bfgManager.showSupport"); }

	public void showMoreGames() { Log.i(TAG, "bfgManager.showMoreGames"); }

	public static void startAds(int origin) { Log.i(TAG, "bfgManager.startAds " + origin); }

	public static void stopAds() { Log.i(TAG, "bfgManager.stopAds"); }
}
