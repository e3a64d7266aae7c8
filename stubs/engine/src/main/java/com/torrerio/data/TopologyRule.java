package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class TopologyRule extends Enum {

	private TopologyRule(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final TopologyRule REGION_NO_OVERLAP = new TopologyRule(0, 0);

	public static final TopologyRule getUGCValue = new TopologyRule(1, 1);
}
