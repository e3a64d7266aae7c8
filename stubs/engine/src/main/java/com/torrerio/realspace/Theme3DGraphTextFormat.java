package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class Theme3DGraphTextFormat extends com.torrerio.data.Enum {

	private Theme3DGraphTextFormat(int value, int ugcValue) {
		super(value, ugcValue);
	}
}
