package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values. Whether each end of a range is
 * closed (included) or open; the names are those of the server's RangeType.
 */
public class RangeType extends Enum {

	private RangeType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final RangeType CLOSE_CLOSE = new RangeType(0, 0);

	public static final RangeType CLOSE_OPEN = new RangeType(1, 1);

	public static final RangeType OPEN_CLOSE = new RangeType(2, 2);

	public static final RangeType OPEN_OPEN = new RangeType(3, 3);
}
