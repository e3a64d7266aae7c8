package com.torrerio.realspace.threeddesigner;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class ClipType extends com.torrerio.data.Enum {

	private ClipType(int value, int ugcValue) {
		super(value, ugcValue);
	}
}
