package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: reaches the protected static members of
 * com.torrerio.data.GeoRegion from this package.
 */
class InternalGeoRegion extends com.torrerio.data.GeoRegion {
	private InternalGeoRegion() {
	}
}
