package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class TextureWrapMode extends Enum {

	private TextureWrapMode(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final TextureWrapMode value = new TextureWrapMode(0, 0);
}
