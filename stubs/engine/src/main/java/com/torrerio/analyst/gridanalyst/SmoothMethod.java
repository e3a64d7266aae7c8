package com.torrerio.analyst.gridanalyst;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class SmoothMethod extends com.torrerio.data.Enum {

	private SmoothMethod(int value, int ugcValue) {
		super(value, ugcValue);
	}
}
