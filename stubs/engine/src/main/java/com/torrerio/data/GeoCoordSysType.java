package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class GeoCoordSysType extends Enum {

	private GeoCoordSysType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final GeoCoordSysType GCS_WGS_1984 = new GeoCoordSysType(0, 0);
}
