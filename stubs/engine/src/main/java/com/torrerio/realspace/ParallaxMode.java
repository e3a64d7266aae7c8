package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class ParallaxMode extends com.torrerio.data.Enum {

	private ParallaxMode(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final ParallaxMode value = new ParallaxMode(0, 0);
}
