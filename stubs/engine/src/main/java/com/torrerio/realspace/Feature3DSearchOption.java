package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class Feature3DSearchOption extends com.torrerio.data.Enum {

	private Feature3DSearchOption(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final Feature3DSearchOption ALLFEATURES = new Feature3DSearchOption(0, 0);
}
