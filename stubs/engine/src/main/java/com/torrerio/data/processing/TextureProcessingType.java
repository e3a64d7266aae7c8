package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class TextureProcessingType extends com.torrerio.data.Enum {

	private TextureProcessingType(int value, int ugcValue) {
		super(value, ugcValue);
	}
}
