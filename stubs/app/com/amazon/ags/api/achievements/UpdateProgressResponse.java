// Stand-in for the achievements service's answer to a progress update.
package com.amazon.ags.api.achievements;

public class UpdateProgressResponse {
	private final boolean error;

	public UpdateProgressResponse(boolean error) {
		this.error = error;
	}

	public boolean isError() {
		return error;
	}
}
