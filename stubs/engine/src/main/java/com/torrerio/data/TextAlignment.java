package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class TextAlignment extends Enum {

	private TextAlignment(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final TextAlignment BOTTOMRIGHT = new TextAlignment(0, 0);
}
