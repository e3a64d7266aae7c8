package com.torrerio.realspace.threeddesigner;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class PositionMode extends com.torrerio.data.Enum {

	private PositionMode(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final PositionMode UNKNOWN = new PositionMode(0, 0);

	public static final PositionMode IDENTICAL = new PositionMode(1, 1);

	public static final PositionMode DISJOINT = new PositionMode(2, 2);

	public static final PositionMode INTERSECTS = new PositionMode(3, 3);

	public static final PositionMode WITHIN = new PositionMode(4, 4);

	public static final PositionMode CONTAINS = new PositionMode(5, 5);

	public static final PositionMode INTERSECTSORCANTAINS = new PositionMode(6, 6);
}
