package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class MultiViewportMode extends com.torrerio.data.Enum {

	private MultiViewportMode(int value, int ugcValue) {
		super(value, ugcValue);
	}
}
