package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class GeoSpatialRefType extends Enum {

	private GeoSpatialRefType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final GeoSpatialRefType SPATIALREF_EARTH_LONGITUDE_LATITUDE = new GeoSpatialRefType(0, 0);

	public static final GeoSpatialRefType SPATIALREF_EARTH_PROJECTION = new GeoSpatialRefType(1, 1);
}
