package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class EngineFamilyType extends Enum {

	private EngineFamilyType(int value, int ugcValue) {
		super(value, ugcValue);
	}
}
