package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class Theme3DGraphType extends com.torrerio.data.Enum {

	private Theme3DGraphType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final Theme3DGraphType BAR = new Theme3DGraphType(0, 0);
}
