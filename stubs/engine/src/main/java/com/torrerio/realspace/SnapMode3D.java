package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class SnapMode3D extends com.torrerio.data.Enum {

	private SnapMode3D(int value, int ugcValue) {
		super(value, ugcValue);
	}
}
