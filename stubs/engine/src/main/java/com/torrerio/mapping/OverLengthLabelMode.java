package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class OverLengthLabelMode extends com.torrerio.data.Enum {

	private OverLengthLabelMode(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final OverLengthLabelMode NONE = new OverLengthLabelMode(0, 0);
}
