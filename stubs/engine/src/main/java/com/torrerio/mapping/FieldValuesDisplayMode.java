package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class FieldValuesDisplayMode extends com.torrerio.data.Enum {

	private FieldValuesDisplayMode(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final FieldValuesDisplayMode DISABLE = new FieldValuesDisplayMode(0, 0);

	public static final FieldValuesDisplayMode DISPLAY = new FieldValuesDisplayMode(1, 1);
}
