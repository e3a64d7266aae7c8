package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class Unit extends Enum {

	private Unit(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final Unit DEGREE = new Unit(0, 0);

	public static final Unit METER = new Unit(1, 1);

	public static final Unit MILIMETER = new Unit(2, 2);

	public static final Unit MINUTE = new Unit(3, 3);

	public static final Unit RADIAN = new Unit(4, 4);

	public static final Unit SECOND = new Unit(5, 5);
}
