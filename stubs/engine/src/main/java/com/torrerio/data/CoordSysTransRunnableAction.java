package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class CoordSysTransRunnableAction extends Enum {

	private CoordSysTransRunnableAction(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final CoordSysTransRunnableAction SOURCE_PRJ_FORWARD = new CoordSysTransRunnableAction(0, 0);

	public static final CoordSysTransRunnableAction SOURCE_PRJ_INVERSE = new CoordSysTransRunnableAction(1, 1);

	public static final CoordSysTransRunnableAction TARGET_PRJ_FORWARD = new CoordSysTransRunnableAction(2, 2);

	public static final CoordSysTransRunnableAction TARGET_PRJ_INVERSE = new CoordSysTransRunnableAction(3, 3);
}
