/*
 * Callbacks for stream lifecycle events, from creation through start, update, stop and release.
 */
package com.zaldalix.flimme.streaming;

public interface StreamStateListener {

	void onStreamStop();

	void onStreamStart();

	void onStreamCreate();

	void onStreamUpdate();

	void onStreamStarted();

	void onStreamStopped();

	void onStreamReleased();

}
