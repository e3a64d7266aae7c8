package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class StopMode extends com.torrerio.data.Enum {

	private StopMode(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final StopMode value = new StopMode(0, 0);
}
