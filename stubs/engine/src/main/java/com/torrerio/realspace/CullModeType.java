package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class CullModeType extends com.torrerio.data.Enum {

	private CullModeType(int value, int ugcValue) {
		super(value, ugcValue);
	}
}
