package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class GraduatedMode3D extends com.torrerio.data.Enum {

	private GraduatedMode3D(int value, int ugcValue) {
		super(value, ugcValue);
	}
}
