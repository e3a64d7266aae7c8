package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class PrjCoordSysType extends Enum {

	private PrjCoordSysType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final PrjCoordSysType PCS_EARTH_LONGITUDE_LATITUDE = new PrjCoordSysType(0, 0);

	public static final PrjCoordSysType PCS_NON_EARTH = new PrjCoordSysType(1, 1);

	public static final PrjCoordSysType PCS_USER_DEFINED = new PrjCoordSysType(2, 2);

	public static final PrjCoordSysType PCS_WORLD_ROBINSON = new PrjCoordSysType(3, 3);
}
