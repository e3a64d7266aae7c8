package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class SnapMode extends com.torrerio.data.Enum {

	private SnapMode(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final SnapMode LINE_WITH_FIXED_ANGLE = new SnapMode(0, 0);

	public static final SnapMode LINE_WITH_FIXED_LENGTH = new SnapMode(1, 1);

	public static final SnapMode LINE_WITH_HORIZONTAL = new SnapMode(2, 2);

	public static final SnapMode LINE_WITH_PARALLEL = new SnapMode(3, 3);

	public static final SnapMode LINE_WITH_PERPENDICULAR = new SnapMode(4, 4);

	public static final SnapMode LINE_WITH_VERTICAL = new SnapMode(5, 5);

	public static final SnapMode POINT_ON_ENDPOINT = new SnapMode(6, 6);

	public static final SnapMode POINT_ON_EXTENSION = new SnapMode(7, 7);

	public static final SnapMode POINT_ON_LINE = new SnapMode(8, 8);

	public static final SnapMode POINT_ON_MIDPOINT = new SnapMode(9, 9);

	public static final SnapMode POINT_ON_POINT = new SnapMode(10, 10);

	public static final SnapMode value = new SnapMode(11, 11);
}
