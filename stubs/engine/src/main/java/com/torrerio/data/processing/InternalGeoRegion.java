package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: reaches the protected static members of
 * com.torrerio.data.GeoRegion from this package.
 */
class InternalGeoRegion extends com.torrerio.data.GeoRegion {
	private InternalGeoRegion() {
	}

	public static void refreshHandle(com.torrerio.data.GeoRegion arg0, long arg1) {
		com.torrerio.data.GeoRegion.refreshHandle(arg0, arg1);
	}
}
