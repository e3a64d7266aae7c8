package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class FillGradientMode extends Enum {

	private FillGradientMode(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final FillGradientMode NONE = new FillGradientMode(0, 0);
}
