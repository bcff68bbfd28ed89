// Stand-in for the achievements service's answer callback.
package com.amazon.ags.api;

public interface AGResponseCallback<T> {
	void onComplete(T result);
}
