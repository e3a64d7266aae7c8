package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class CoordSysTransMethod extends Enum {

	private CoordSysTransMethod(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final CoordSysTransMethod MTH_COORDINATE_FRAME = new CoordSysTransMethod(0, 0);

	public static final CoordSysTransMethod MTH_GEOCENTRIC_TRANSLATION = new CoordSysTransMethod(1, 1);

	public static final CoordSysTransMethod MTH_MOLODENSKY_ABRIDGED = new CoordSysTransMethod(2, 2);

	public static final CoordSysTransMethod getUGCValue = new CoordSysTransMethod(3, 3);
}
