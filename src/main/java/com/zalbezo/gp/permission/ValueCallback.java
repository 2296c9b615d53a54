package com.zalbezo.gp.permission;

/**
 * Generic single-value callback; the type T fixes what onValue receives.
 */
public interface ValueCallback<T> {
	/**
	 * Deliver a new value
	 * @param value the new value
	 */
	void onValue(T value);
}
