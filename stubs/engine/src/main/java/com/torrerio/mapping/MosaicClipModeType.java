package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class MosaicClipModeType extends com.torrerio.data.Enum {

	private MosaicClipModeType(int value, int ugcValue) {
		super(value, ugcValue);
	}
}
