/*
 * Implements every StreamStateListener callback as an empty method, so subclasses override only
 * the events they need.
 */
package com.zaldalix.flimme.streaming;

public class StreamStateListenerAdapter implements StreamStateListener {

	public void onStreamStart() {
		
	}

	public void onStreamStop() {
		
	}

	public void onStreamCreate() {
		
	}

	public void onStreamUpdate() {
		
	}


	public void onStreamStarted() {
		
	}


	public void onStreamStopped() {
		
	}

	public void onStreamReleased() {
		
	}



}
