package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class TilingSchemeOption extends com.torrerio.data.Enum {

	private TilingSchemeOption(int value, int ugcValue) {
		super(value, ugcValue);
	}
}
