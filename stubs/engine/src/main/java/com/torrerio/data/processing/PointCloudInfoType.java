package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class PointCloudInfoType extends com.torrerio.data.Enum {

	private PointCloudInfoType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final PointCloudInfoType XYZ = new PointCloudInfoType(0, 0);
}
