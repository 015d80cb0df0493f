/*
 * One no-argument, no-result method for callers to run as a hook.
 */
package com.zaldalix.flimme.utils;

public interface Callback {
	void callback();
}
