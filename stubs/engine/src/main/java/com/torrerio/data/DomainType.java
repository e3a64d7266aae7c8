package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class DomainType extends Enum {

	private DomainType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final DomainType CODE = new DomainType(0, 0);

	public static final DomainType RANGE = new DomainType(1, 1);
}
