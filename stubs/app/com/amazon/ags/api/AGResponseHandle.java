// Stand-in for the achievements service's pending answer: setCallback hands the answer on.
package com.amazon.ags.api;

public class AGResponseHandle<T> {
	private final T result;

	public AGResponseHandle(T result) {
		this.result = result;
	}

	public void setCallback(AGResponseCallback<T> callback) {
		callback.onComplete(result);
	}
}
