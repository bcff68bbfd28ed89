// Stand-in for the achievements service's readiness callback.
package com.amazon.ags.api;

public interface AmazonGamesCallback {
	void onServiceNotReady(AmazonGamesStatus status);

	void onServiceReady(AmazonGamesClient client);
}
