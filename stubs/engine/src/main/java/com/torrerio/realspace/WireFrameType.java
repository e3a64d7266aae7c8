package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class WireFrameType extends com.torrerio.data.Enum {

	private WireFrameType(int value, int ugcValue) {
		super(value, ugcValue);
	}
}
