package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class GridType extends com.torrerio.data.Enum {

	private GridType(int value, int ugcValue) {
		super(value, ugcValue);
	}
}
