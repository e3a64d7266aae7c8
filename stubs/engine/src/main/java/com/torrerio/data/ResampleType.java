package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class ResampleType extends Enum {

	private ResampleType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final ResampleType RTBEND = new ResampleType(0, 0);
}
