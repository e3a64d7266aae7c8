package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class PyramidSplitType extends com.torrerio.data.Enum {

	private PyramidSplitType(int value, int ugcValue) {
		super(value, ugcValue);
	}
}
