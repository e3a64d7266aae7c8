package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class CompressedTextureType extends Enum {

	private CompressedTextureType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final CompressedTextureType value = new CompressedTextureType(0, 0);
}
