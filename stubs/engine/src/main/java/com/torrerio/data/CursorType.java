package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class CursorType extends Enum {

	private CursorType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final CursorType DYNAMIC = new CursorType(0, 0);

	public static final CursorType STATIC = new CursorType(1, 1);
}
