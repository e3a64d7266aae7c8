package com.torrerio.imb.jsonlib;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the engine's JSON array of the Android library (not served anywhere): only the
 * members the Android client calls, handing on to org.json. A JSON null reads as "".
 */
public class SiJsonArray {
	private final JSONArray array;

	SiJsonArray(JSONArray array) {
		this.array = array;
	}

	public int getArraySize() {
		return array.length();
	}

	public String getString(int index) {
		return array.isNull(index) ? "" : array.optString(index);
	}

	public SiJsonObject getJsonObject(int index) {
		JSONObject child = array.optJSONObject(index);
		return child == null ? null : new SiJsonObject(child);
	}

	public void dispose() {
	}

	@Override
	public String toString() {
		return array.toString();
	}
}
