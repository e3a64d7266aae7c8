package com.torrerio.realspace.threeddesigner;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class BorderType extends com.torrerio.data.Enum {

	private BorderType(int value, int ugcValue) {
		super(value, ugcValue);
	}
}
