package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class ShadowType extends com.torrerio.data.Enum {

	private ShadowType(int value, int ugcValue) {
		super(value, ugcValue);
	}
}
