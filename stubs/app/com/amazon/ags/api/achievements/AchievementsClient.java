// Stand-in for the achievements service's client: answers each progress update.
package com.amazon.ags.api.achievements;

import com.amazon.ags.api.AGResponseHandle;

public class AchievementsClient {

	/** An error for a missing id or a percentage outside 0 to 100. */
	public AGResponseHandle<UpdateProgressResponse> updateProgress(String achievementId, float percentComplete) {
		// This is decided locally, while the library's client asks the service.
		boolean error = achievementId == null || percentComplete < 0 || percentComplete > 100;
		return new AGResponseHandle<UpdateProgressResponse>(new UpdateProgressResponse(error));
	}
}
