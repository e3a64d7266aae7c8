package com.torrerio.imb.jsonlib;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the engine's JSON object of the Android library (not served anywhere): only the
 * members the Android client calls, handing on to org.json. A JSON null reads as "".
 */
public class SiJsonObject {
	private final JSONObject object;

	public SiJsonObject(String json) {
		try {
			object = new JSONObject(json);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	SiJsonObject(JSONObject object) {
		this.object = object;
	}

	public void put(String name, String value) {
		try {
			object.put(name, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public String getString(String name) {
		return object.isNull(name) ? "" : object.optString(name);
	}

	public int getInt(String name) {
		return object.optInt(name);
	}

	public SiJsonObject getJsonObject(String name) {
		JSONObject child = object.optJSONObject(name);
		return child == null ? null : new SiJsonObject(child);
	}

	public SiJsonArray getJsonArray(String name) {
		return object.optJSONArray(name) == null ? null : new SiJsonArray(object.optJSONArray(name));
	}

	public void dispose() {
	}

	@Override
	public String toString() {
		return object.toString();
	}
}
