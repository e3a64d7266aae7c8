package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class GraduatedMode extends com.torrerio.data.Enum {

	private GraduatedMode(int value, int ugcValue) {
		super(value, ugcValue);
	}
}
