// Stand-in for the achievements service's status, given when it is not ready.
package com.amazon.ags.api;

public enum AmazonGamesStatus {
	CANNOT_INITIALIZE
}
