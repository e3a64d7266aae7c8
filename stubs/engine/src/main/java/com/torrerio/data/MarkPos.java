package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values. Where a plotting symbol's annotation is placed; the values are the
 * engine's, handed over as they come.
 */
public class MarkPos extends Enum {

	public MarkPos(int value, int ugcValue) {
		super(value, ugcValue);
	}
}
