package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class ConstraintType extends Enum {

	private ConstraintType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final ConstraintType SOFTCONSTRAINT = new ConstraintType(0, 0);
}
