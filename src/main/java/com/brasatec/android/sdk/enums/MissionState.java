/*
 * Four mission states, each of whose toString returns the exact upper-case label it was built
 * with.
 */
package com.brasatec.android.sdk.enums;

public enum MissionState {


	STARTED ("STARTED"),COMPLETED_SUCCESS ("COMPLETED_SUCCESS"),COMPLETED_FAILED ("COMPLETED_FAILED"),ABANDONED ("ABANDONED");

	private final String state;

	MissionState(String state) {
		this.state = state;
	}

	@Override
	public String toString() {
		return state;
	}



}
