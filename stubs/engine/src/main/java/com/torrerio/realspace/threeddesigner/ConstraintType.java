package com.torrerio.realspace.threeddesigner;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class ConstraintType extends com.torrerio.data.Enum {

	private ConstraintType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final ConstraintType SOFTCONSTRAINT = new ConstraintType(0, 0);

	public static final ConstraintType WHITELIST = new ConstraintType(1, 1);
}
