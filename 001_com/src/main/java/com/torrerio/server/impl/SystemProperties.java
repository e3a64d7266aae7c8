/*
 * Stores a string map as two parallel arrays that can be serialized, and rebuilds a HashMap from
 * them on request.
 */
package com.torrerio.server.impl;

import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

public class SystemProperties implements Serializable {
	private static final long serialVersionUID = 4028580826085997268L;
	private String[] keys = ArrayUtils.EMPTY_STRING_ARRAY;
	private String[] values = ArrayUtils.EMPTY_STRING_ARRAY;

	/**
	 * keys[i] and values[i] come from the same entry, in the map's iteration order; an empty map
	 * gives two empty arrays.
	 */
	public static SystemProperties from(Map<String, String> properties) {
		SystemProperties result = new SystemProperties();
		result.keys = new String[properties.size()];
		result.values = new String[properties.size()];
		int i = 0;
		for (Map.Entry<String ,String> property :
				properties.entrySet()) {
			result.keys[i] = property.getKey();
			result.values[i] = property.getValue();
			i++;
		}
		return result;
	}

	/**
	 * Keys from from() are distinct map keys, so no put here overwrites an earlier one.
	 */
	public Map<String, String> toHashMap() {
		Map<String, String> properties = Maps.newHashMap();
		for(int i = 0; i < keys.length; i++) {
			properties.put(keys[i], values[i]);
		}
		return properties;
	}
}
