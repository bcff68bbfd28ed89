// Stand-in for the achievements service's client: keeps each achievement's progress in memory.
package com.amazon.ags.api.achievements;

import com.amazon.ags.api.AGResponseHandle;

import java.util.HashMap;
import java.util.Map;

public class AchievementsClient {
	private final Map<String, Float> progress = new HashMap<String, Float>();

	/** An error for a missing id or a percentage outside 0 to 100. */
	public AGResponseHandle<UpdateProgressResponse> updateProgress(String achievementId, float percentComplete) {
		boolean error = achievementId == null || percentComplete < 0 || percentComplete > 100;
		if (!error) progress.put(achievementId, percentComplete);
		return new AGResponseHandle<UpdateProgressResponse>(new UpdateProgressResponse(error));
	}
}
