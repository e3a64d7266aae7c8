package com.torrerio.analyst.terrainanalyst;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class StreamOrderType extends com.torrerio.data.Enum {

	private StreamOrderType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final StreamOrderType STRAHLER = new StreamOrderType(0, 0);
}
