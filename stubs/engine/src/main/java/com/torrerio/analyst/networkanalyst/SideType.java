package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class SideType extends com.torrerio.data.Enum {

	private SideType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final SideType LEFT = new SideType(0, 0);

	public static final SideType MIDDLE = new SideType(1, 1);

	public static final SideType NONE = new SideType(2, 2);

	public static final SideType RIGHT = new SideType(3, 3);
}
