package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class DisplayMode extends com.torrerio.data.Enum {

	private DisplayMode(int value, int ugcValue) {
		super(value, ugcValue);
	}
}
