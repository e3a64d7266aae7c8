package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class Charset extends Enum {

	private Charset(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final Charset UTF8 = new Charset(0, 0);
}
