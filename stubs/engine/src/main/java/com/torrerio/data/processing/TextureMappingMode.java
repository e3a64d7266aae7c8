package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class TextureMappingMode extends com.torrerio.data.Enum {

	private TextureMappingMode(int value, int ugcValue) {
		super(value, ugcValue);
	}
}
