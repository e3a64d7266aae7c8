package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class FlyingMode extends com.torrerio.data.Enum {

	private FlyingMode(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final FlyingMode FLYINGPLAY = new FlyingMode(0, 0);

	public static final FlyingMode FLYINGTO = new FlyingMode(1, 1);
}
