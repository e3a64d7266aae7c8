package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class FlyStatus extends com.torrerio.data.Enum {

	private FlyStatus(int value, int ugcValue) {
		super(value, ugcValue);
	}
}
