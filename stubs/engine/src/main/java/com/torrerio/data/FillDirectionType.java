package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class FillDirectionType extends Enum {

	private FillDirectionType(int value, int ugcValue) {
		super(value, ugcValue);
	}
}
