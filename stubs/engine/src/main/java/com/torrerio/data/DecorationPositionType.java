package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class DecorationPositionType extends Enum {

	private DecorationPositionType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final DecorationPositionType getUGCValue = new DecorationPositionType(0, 0);
}
