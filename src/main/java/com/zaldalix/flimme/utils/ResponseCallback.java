/*
 * Abstract class with one no-argument callback method that subclasses must implement.
 */
package com.zaldalix.flimme.utils;

public abstract class ResponseCallback {
	/* Callback method */
	public abstract void callback();
}
