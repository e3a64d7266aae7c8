package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class VerticalTextPositionType extends Enum {

	private VerticalTextPositionType(int value, int ugcValue) {
		super(value, ugcValue);
	}
}
