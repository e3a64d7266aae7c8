package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class ImageFormatType extends com.torrerio.data.Enum {

	private ImageFormatType(int value, int ugcValue) {
		super(value, ugcValue);
	}
}
