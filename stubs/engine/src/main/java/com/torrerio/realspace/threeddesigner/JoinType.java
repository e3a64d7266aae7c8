package com.torrerio.realspace.threeddesigner;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class JoinType extends com.torrerio.data.Enum {

	private JoinType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final JoinType SQUARE = new JoinType(0, 0);

	public static final JoinType ROUND = new JoinType(1, 1);

	public static final JoinType MITER = new JoinType(2, 2);
}
