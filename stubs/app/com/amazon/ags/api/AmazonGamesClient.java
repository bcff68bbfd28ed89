// Stand-in for the achievements sign-in service, which is not available here: initialize makes a
// client and reports it ready; release drops it.
package com.amazon.ags.api;

import android.content.Context;

import com.amazon.ags.api.achievements.AchievementsClient;

import java.util.EnumSet;

public class AmazonGamesClient {
	private static AmazonGamesClient instance;
	private final AchievementsClient achievementsClient = new AchievementsClient();

	public static void initialize(Context context, AmazonGamesCallback callback,
			EnumSet<AmazonGamesFeature> features) {
		instance = new AmazonGamesClient();
		// The service is always ready at once here, and onServiceNotReady is never called, unlike
		// the service, which can report that it is not ready.
		callback.onServiceReady(instance);
	}

	public static void release() {
		instance = null;
	}

	/** Null until initialize, and after release. */
	public static AmazonGamesClient getInstance() {
		return instance;
	}

	public AchievementsClient getAchievementsClient() {
		return achievementsClient;
	}
}
