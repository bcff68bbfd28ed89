// Stand-in for the achievements service's feature list.
package com.amazon.ags.api;

public enum AmazonGamesFeature {
	/**
	 * Only Achievements; the library's enum has more features, such as Leaderboards.
	 */
	Achievements
}
