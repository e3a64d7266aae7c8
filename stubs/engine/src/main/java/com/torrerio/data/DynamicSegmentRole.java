package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class DynamicSegmentRole extends Enum {

	private DynamicSegmentRole(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final DynamicSegmentRole EVENTRESULT = new DynamicSegmentRole(0, 0);

	public static final DynamicSegmentRole EVENTTABLE = new DynamicSegmentRole(1, 1);

	public static final DynamicSegmentRole NONEROLE = new DynamicSegmentRole(2, 2);

	public static final DynamicSegmentRole ROUTEDATASET = new DynamicSegmentRole(3, 3);
}
