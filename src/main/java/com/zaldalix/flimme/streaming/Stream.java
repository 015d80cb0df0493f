/*
 * Holds one stream's name, entry, owner id, state, bitrate, pin and id, read once from a JSON
 * object; only pin and id can change afterwards.
 */
package com.zaldalix.flimme.streaming;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Stream {

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}

	public int getOwner_id() {
		return owner_id;
	}

	public int getState() {
		return state;
	}

	public String getPin() {
		return pin;
	}
	public void setPin(String pin) {
		this.pin = pin;
	}
	public void setId(int id) {
		this.id = id;
	}

	public String getEntry() {
		return entry;
	}

	public int getBitrate() {
		return bitrate;
	}

	/**
	 * Each constant's name is the JSON key read for the field of the same name, so renaming a
	 * constant changes the key looked up.
	 */
	private enum JsonKeys {
		id, name, entry, owner_id, state, bitrate, pin

	}
	
	private String name;
	private String entry;
	private int owner_id;
	private int state;
	private int bitrate;
	private String pin;
	private int id;

	/**
	 * Keys are read top to bottom. A missing key raises JSONException, which is only logged, so
	 * every later field keeps its default; for example, a missing pin leaves id at 0.
	 */
	public Stream(JSONObject jsonObj) {
		try {
			name = (String) jsonObj.get(JsonKeys.name.name());
			entry = (String) jsonObj.get(JsonKeys.entry.name());
			owner_id = jsonObj.getInt(JsonKeys.owner_id.name());
			state = jsonObj.getInt(JsonKeys.state.name());
			bitrate = jsonObj.getInt(JsonKeys.bitrate.name());
			pin = jsonObj.getString(JsonKeys.pin.name());
			id = jsonObj.getInt(JsonKeys.id.name());
			Log.d("bitrate: ", String.valueOf(bitrate));
		} catch (JSONException e) {
			Log.d("Flimme Stream", e.getMessage());
		}
	}
}
