package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class HorizontalTextPositionType extends Enum {

	private HorizontalTextPositionType(int value, int ugcValue) {
		super(value, ugcValue);
	}
}
