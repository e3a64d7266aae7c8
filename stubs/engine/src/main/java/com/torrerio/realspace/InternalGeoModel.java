package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: reaches the protected static members of
 * com.torrerio.data.GeoModel from this package.
 */
class InternalGeoModel extends com.torrerio.data.GeoModel {
	private InternalGeoModel() {
	}

	public static com.torrerio.data.GeoModel createInstance(long arg0) {
		return com.torrerio.data.GeoModel.createInstance(arg0);
	}
}
