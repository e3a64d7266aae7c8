package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class FilteringMode extends com.torrerio.data.Enum {

	private FilteringMode(int value, int ugcValue) {
		super(value, ugcValue);
	}
}
