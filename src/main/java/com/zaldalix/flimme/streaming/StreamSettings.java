/*
 * Collects the settings for one broadcast: frame size and rate (1280x720 at 25 by default), viewer
 * count, the time of the last put, a location, and the Stream that the bitrate, server URL and
 * stream name getters read. setStream must come before those three getters, since stream is null
 * until then.
 */
package com.zaldalix.flimme.streaming;

import com.zaldalix.flimme.network.flimmePortal;

import java.util.Date;

public class StreamSettings {

	private int width;
	private int height;
	private int FRAME_RATE;

	private int viewerCount;
	private long lastPut;

	private Stream stream;

	/**
	 * Both coordinates stay at negative infinity until setLocation is called. getLocation hands
	 * out this same object, so writes through it change these settings.
	 */
	private Location location = new Location();

	public class Location {
		public double latitude = Double.NEGATIVE_INFINITY;
		public double longitude = Double.NEGATIVE_INFINITY;

		public void set(double latitude, double longitude) {
			this.latitude = latitude;
			this.longitude = longitude;
		}
		
		public double getLatitude() {
			return latitude;
		}
		
		public double getLongitude() {
			return longitude;
		}
	}

	public StreamSettings() {
		this.width = 1280;
		this.height = 720;
		this.FRAME_RATE = 25;
	}

	public Stream getStream() {
		return stream;
	}

	public void setStream(Stream stream) {
		this.stream = stream;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getFramerate() {
		return FRAME_RATE;
	}

	public void setFRAME_RATE(int FRAME_RATE) {
		this.FRAME_RATE = FRAME_RATE;
	}

	public int getBitrate() {
		return this.stream.getBitrate();
	}

	/**
	 * Appends the logged-in user's token as a query parameter; for example, entry "E" and token
	 * "T" give "E?token=T".
	 */
	public String getServerUrl() {
		return this.stream.getEntry() + "?token=" + this.getToken();
	}

	public String getToken() {
		return flimmePortal.getInstance().getLoggedInUser().getToken();
	}

	public String getStreamName() {
		return String.valueOf(this.stream.getPin());
	}

	public int getViewerCount() {
		return viewerCount;
	}

	public void setViewerCount(int viewerCount) {
		this.viewerCount = viewerCount;
	}

	/**
	 * Milliseconds since setLastPut. lastPut starts at 0, so before the first setLastPut this
	 * returns the current epoch time.
	 */
	public long getLastPutDiff() {
		long now = new Date().getTime();
		return now - lastPut;
	}

	public void setLastPut() {
		this.lastPut = new Date().getTime();

	}

	public void setLocation(double lat, double lon) {
		this.location.set(lat, lon);
		
	}
	
	public Location getLocation() {
		return this.location;
	}

}
