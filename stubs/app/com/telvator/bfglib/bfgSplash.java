// Stand-in for the publisher SDK's newsletter splash, which is not available here: the player is
// never subscribed, and showing it is logged.
package com.telvator.bfglib;

import android.app.Activity;
import android.util.Log;

public class bfgSplash {

	public static boolean getNewsletterSent() {
		return false;
	}

	public static void displayNewsletter(Activity activity) {
		Log.i(bfgManager.TAG, "bfgSplash.displayNewsletter");
	}
}
