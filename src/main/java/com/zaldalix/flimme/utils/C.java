package com.zaldalix.flimme.utils;

/**
 * App-wide constants. DEBUG_MODE is a final false, so branches testing it never run.
 */
public class C {
	
	/* Whether the app is run in debug mode or not */
	public static final boolean DEBUG_MODE = false;
}
