/*
 * Links the Amazon build to Amazon GameCircle for achievements. resume initializes the client with
 * the achievements feature, using MainActivity's instance, and the callback stores the client once
 * the service is ready; pause releases it. unlockAchievement reports an unlock through the SDK's
 * current instance, and each of the three methods does nothing on other builds.
 */
package com.pelrorix.engine.android;

import android.util.Log;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.achievements.UpdateProgressResponse;

import java.util.EnumSet;

public class UserProfileStats {
	/**
	 * Assigned only by onServiceReady; unlockAchievement reads AmazonGamesClient.getInstance()
	 * instead of this field.
	 */
	private static AmazonGamesClient agsClient = null;

	static AmazonGamesCallback callback = new AmazonGamesCallback() {
		public void onServiceNotReady(AmazonGamesStatus status) {
			Log.d("HoEngine", "Amazon GameCircle: Service not ready");
		}

		public void onServiceReady(final AmazonGamesClient amazonGamesClient) {
			agsClient = amazonGamesClient;
			
			Log.d("HoEngine", "Amazon GameCircle: Service ready");
		}
	};
	static EnumSet<AmazonGamesFeature> Achievements = EnumSet.of(AmazonGamesFeature.Achievements);
	
	public static void pause() {
		if (VersionHelper.sharedInstance().getGameVersion() == VersionHelper.VERSION_AMAZON) {
			AmazonGamesClient.release();
		}
	}

	/**
	 * Needs MainActivity._Instance to be set already; an exception during initialization is logged
	 * and not rethrown.
	 */
	public static void resume() {
		if (VersionHelper.sharedInstance().getGameVersion() == VersionHelper.VERSION_AMAZON) {
			try {
				AmazonGamesClient.initialize(MainActivity._Instance, callback, Achievements);
			} catch(Exception ex) {
				Log.d("HoEngine", "Amazon GameCircle: Exception " + ex.getLocalizedMessage());
				ex.printStackTrace();
			}
		}
	}

	/**
	 * A progress of 100.0 marks the achievement as fully unlocked. The result is only logged,
	 * never retried. Nothing is sent while there is no client: before the service is ready, or
	 * after pause released it.
	 */
	public static void unlockAchievement(String achievement_id) {
		if (VersionHelper.sharedInstance().getGameVersion() == VersionHelper.VERSION_AMAZON && AmazonGamesClient.getInstance() != null) {
			AmazonGamesClient.getInstance().getAchievementsClient().updateProgress(achievement_id, 100.0f)
				.setCallback(new AGResponseCallback<UpdateProgressResponse>() {
					public void onComplete(UpdateProgressResponse result) {
						if(result.isError()) {
							Log.d("HoEngine", "Amazon GameCircle: Achievements are NOT sent");
						} else {
							Log.d("HoEngine", "Amazon GameCircle: Achievements are sent");
						}
					}
				});
		}
	}
}
