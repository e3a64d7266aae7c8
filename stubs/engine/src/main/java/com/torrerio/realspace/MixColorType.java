package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class MixColorType extends com.torrerio.data.Enum {

	private MixColorType(int value, int ugcValue) {
		super(value, ugcValue);
	}
}
