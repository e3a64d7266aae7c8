package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class DirectionType extends com.torrerio.data.Enum {

	private DirectionType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final DirectionType EAST = new DirectionType(0, 0);

	public static final DirectionType NONE = new DirectionType(1, 1);

	public static final DirectionType NORTH = new DirectionType(2, 2);

	public static final DirectionType SOUTH = new DirectionType(3, 3);

	public static final DirectionType WEST = new DirectionType(4, 4);
}
