// Stand-in for the GameAnalytics SDK, which is not available here: logs what it is sent.
package com.gameanalytics.android;

import android.content.Context;
import android.util.Log;

public class GameAnalytics {
	private static final String TAG = "GameAnalytics";

	public static void initialise(Context context, String secretKey, String gameKey) {
		// secretKey is unused here, while the SDK signs its requests with it.
		Log.i(TAG, "initialise " + gameKey);
	}

	public static void startSession(Context context) {
		Log.i(TAG, "startSession");
	}

	public static void newDesignEvent(String eventId, float value) {
		Log.i(TAG, "newDesignEvent " + eventId + " " + value);
	}
}
