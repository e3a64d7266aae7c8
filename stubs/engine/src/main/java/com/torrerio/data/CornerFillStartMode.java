package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class CornerFillStartMode extends Enum {

	private CornerFillStartMode(int value, int ugcValue) {
		super(value, ugcValue);
	}
}
