package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class DomainType extends com.torrerio.data.Enum {

	private DomainType(int value, int ugcValue) {
		super(value, ugcValue);
	}
}
